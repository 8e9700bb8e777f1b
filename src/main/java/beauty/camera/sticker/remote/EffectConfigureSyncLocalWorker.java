/*
 * Loads the effect sets and effects bundled in the app's assets into the effect database, as a
 * one-off WorkManager job. doWork opens the bundled XML and streams it through a SAX handler,
 * which collects sets and effects and hands them to the anonymous callback at the end of the
 * document. The callback decides at each element whether a load is needed by counting the effects
 * already stored. When it is, the callback saves the sets, then the effects, and records the set
 * count in preferences. parseXml builds a new handler for each attempt, so its lists and its
 * current set and effect are never carried from one attempt to the next.
 */
package beauty.camera.sticker.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDatabase;
import database.EffectSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import preference.AppPreferences;

/**
 * 更新本地植入的Effect配置文件的Worker类。
 *
 * @see EffectConfigureSyncLocalWorker#enqueue(Context context) 将负责同步的 WorkerRequest 加入队列
 */
public class EffectConfigureSyncLocalWorker extends Worker {

  /**
   * Shared by every parse attempt; its methods run on the worker thread while the SAX parse is in
   * progress.
   */
  private final EffectLocalLoadCallback callback = new EffectLocalLoadCallback() {
    @Override
    public boolean needsLoad() {
      List<EffectBean> EffectBeansList = EffectDatabase.
              getInstance(getApplicationContext()).
              getEffectDao().
              getAllEffects();
      Log.e("Sticker", "EffectConfigureSynLocalWorker  EffectBeansList.size()=" + EffectBeansList.size());
      // A load is needed whenever the stored effect count is not 4, so an empty database (0) loads
      // and a database holding exactly 4 effects skips. The handler asks again at each element
      // start, so the answer given at the last element is the one endDocument acts on.
      if (EffectBeansList.size() != 4) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public void onSkipped() {
      // Records that this run did not load the bundled file.
      AppPreferences.getInstance(getApplicationContext()).putBoolean(
              "key_load_local_sticker_file", false);
    }

    @Override
    public void onLoaded(List<EffectSet> effectSetList, List<EffectBean> effectBeanList, int onXmlNumber) {
      // The flag is set to true even when the count check below rejects the result and nothing is
      // saved.
      AppPreferences.getInstance(getApplicationContext()).putBoolean(
              "key_load_local_sticker_file", true);
      int effectSetNumberOfActual = effectSetList.size();
      Log.e("Sticker", "EffectConfigureSynLocalWorker  onEndDocumentResult  effectSetNumberOfActual=" + effectSetNumberOfActual
              + "  onXmlNumber=" + onXmlNumber);
      // onXmlNumber is the effect-all type-number attribute. For example, type-number="3" with
      // three parsed effect-set elements saves everything, while only two parsed sets saves
      // nothing and leaves the stored number unchanged.
      if (effectSetNumberOfActual == onXmlNumber) {
        processResults(effectSetList, effectBeanList);
        saveXmlNumber(onXmlNumber);
      }
    }

    // Sets are saved before effects, so processSet counts only effects already in the database
    // from earlier runs, not the ones in this batch.
    private void processResults(List<EffectSet> effectSetArrayList, List<EffectBean> effectBeanList) {
      Log.e("Sticker", "EffectConfigureSynLocalWorker  onEndDocumentResult  effectSetArrayList.size=" + effectSetArrayList.size()
              + "  effectBeanList.size=" + effectBeanList.size());
      for (EffectSet set : effectSetArrayList) {
        processSet(set);
      }

      for (EffectBean effect : effectBeanList) {
        processBean(effect);
      }
    }

    private void processBean(EffectBean effect) {
      // Any effect reporting downloads raises this shared flag; nothing in this class clears it.
      if (effect.hasDownloads()) {
        AppPreferences.getInstance(getApplicationContext()).putBoolean("pref_new_hotspot_key", true);
      }
      File effectFile = new File(effect.getEffectFilePath());
      // The parser stored every effect unselected, so only an effect whose file is already on disk
      // is saved as selected.
      if (effectFile.exists()) {
        effect.setSelected(true);
      }
      Log.e("Sticker", "EffectConfigureSynLocalWorker  onEndDocumentResult  effect.name=" + effect.getName()
              + "  effect.isLocal=" + effect.isLocal());
      EffectDatabase.getInstance(getApplicationContext()).getEffectDao().saveEffect(effect);
    }

    // The preference keyed by the type name holds the effect count recorded for that type on the
    // previous run. Example: stored 5 while the database now holds 7 for that type, so the type's
    // entry in pref_dot_key becomes false and 7 is stored. A stored 0, as on a first run, changes
    // no entry but still stores the count.
    private void processSet(EffectSet set) {
      List<EffectBean> clonedEffectBeans = EffectDatabase.getInstance(getApplicationContext()).getEffectDao()
              .getEffectsByType(set.getTypeName());
      int clonedEffectBeans_Size = clonedEffectBeans.size();
      int remoteEffect_Size = AppPreferences.getInstance(getApplicationContext()).getInt(set.getTypeName(), 0);
      if (remoteEffect_Size > 0) {
        if (clonedEffectBeans_Size != remoteEffect_Size) {
          ConcurrentHashMap<String, Boolean> dotMap = AppPreferences.getInstance(getApplicationContext())
                  .getBooleanMap("pref_dot_key");
          dotMap.remove(set.getTypeName());
          dotMap.put(set.getTypeName(), false);
          AppPreferences.getInstance(getApplicationContext()).putBooleanMap("pref_dot_key", dotMap);
        }
      }
      AppPreferences.getInstance(getApplicationContext()).putInt(set.getTypeName(), clonedEffectBeans.size());
      EffectDatabase.getInstance(getApplicationContext()).getEffectDao().saveEffectSet(set);
    }
  };

  public EffectConfigureSyncLocalWorker(@NonNull Context context,
                                        @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * 将负责同步的 WorkerRequest 加入队列
   *
   * @param context context
   */
  public static void enqueue(final Context context) {
    // No constraints are set, because the job reads only from the app's own assets and needs no
    // network.
    Constraints constraints = new Constraints.Builder()
            .build();

    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EffectConfigureSyncLocalWorker.class)
            .setConstraints(constraints)
            .build();
    // A plain enqueue, so calling this again adds a second request instead of replacing a pending
    // one.
    WorkManager.getInstance(context).enqueue(request);
  }

  @NonNull
  @Override
  public Result doWork() {
    // Allows up to three attempts within one job, with no delay between them: the counter takes 0,
    // 1 and 2, and the loop exits once it reaches 3.
    int mDownLoadingTime = 0;
    do {
      Log.e("Sticker", "EffectConfigureSynLocalWorker  doWork  mDownLoadingTime=" + mDownLoadingTime);
      if (loadLocalEffects()) {
        Log.e("Sticker", "EffectConfigureSynLocalWorker  Result.success");
        return Result.success();
      }
      mDownLoadingTime++;
    } while (mDownLoadingTime <= 2);
    return Result.failure();
  }

  /**
   * 加载本地植入的配置
   *
   * @return 加载结果
   */
  private boolean loadLocalEffects() {
    // try-with-resources closes the asset stream whether parsing succeeds or throws. Any parser or
    // I/O error becomes false, which doWork counts as a failed attempt.
    try (InputStream stream = getApplicationContext().getAssets()
              .open("Local/effect_local.xml")) {

      parseXml(stream);

    } catch (SAXException | ParserConfigurationException | IOException e) {
      return false;
    }
    // True only means the parse finished. A skipped load or a count mismatch still returns true,
    // so doWork reports success.
    return true;
  }

  /**
   * 解析获得我们需要的有关effect的信息。
   */
  private void parseXml(InputStream stream) throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // The handler matches local names, which a parser reports only when it is namespace-aware.
    factory.setNamespaceAware(true);
    // The parser receives characters rather than bytes, so this UTF-8 decoding applies whatever
    // encoding the XML declaration names.
    InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

    XMLReader xmlReader = factory.newSAXParser().getXMLReader();

    xmlReader.setContentHandler(
            new EffectLocalXmlHandler(
                    callback,
                    getApplicationContext()));

    xmlReader.parse(new InputSource(reader));
  }

  /**
   * 保存xml的number
   *
   * @param onXmlNumber xml中的number
   */
  private void saveXmlNumber(int onXmlNumber) {
    AppPreferences.getInstance(getApplicationContext()).putInt("EffectsXmlNumber",
            onXmlNumber);
  }

  /**
   * 用于处理一些与Effect XML相关的回调。
   */
  public interface EffectLocalLoadCallback {
    void onLoaded(List<EffectSet> effectSetArrayList,
                  List<EffectBean> effectBeanList,
                  int onXmlNumber);

    void onSkipped();

    boolean needsLoad();
  }

  /**
   * 用于在回调中解析XML数据。
   */
  private static class EffectLocalXmlHandler extends DefaultHandler {
    private final EffectLocalLoadCallback callback;
    private final List<EffectSet> sets;
    private final String filesDir;
    private List<EffectBean> beans;
    /**
     * Holds the result of the most recent needsLoad call. It starts true and stays true when no
     * callback is given.
     */
    private boolean needContinue = true;
    private EffectSet currentSet;
    private EffectBean currentBean;
    /**
     * Version attribute from effect-all, copied onto each effect parsed after it.
     */
    private String version;
    /**
     * Expected set count taken from effect-all; it stays 0 if that element never appears.
     */
    private int typeNumber;

    public EffectLocalXmlHandler(EffectLocalLoadCallback callback, Context context) {
      filesDir = context.getFilesDir()
              .getAbsolutePath();
      this.sets = new ArrayList<>();
      this.beans = new ArrayList<>();
      this.callback = callback;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
      // needsLoad is queried at every element start, so the database is counted once per element.
      if (callback != null)
        needContinue = callback.needsLoad();
      Log.e("Sticker", "EffectConfigureSynLocalWorker  needContinue=" + needContinue);
      if (!needContinue) {
        return;
      }
      if ("effect-all".equals(localName)) {
        version = attributes.getValue("version");
        // type-number becomes the count that onLoaded compares against the number of parsed sets.
        typeNumber = Integer.parseInt(attributes.getValue("type-number"));
      } else if ("effect-set".equals(localName)) {
        int id = Integer.parseInt(attributes.getValue("typeId"));
        String name = attributes.getValue("typeName");
        int tabRedDot = Integer.parseInt(attributes.getValue("tabreddot"));
        int position = Integer.parseInt(attributes.getValue("position"));
        currentSet = new EffectSet(id, name, tabRedDot, position);
        currentSet.setLocale(Locale.getDefault());
        String icon = attributes.getValue("icon");
        currentSet.setIcon(icon);
      } else if ("effect".equals(localName)) {
        // An effect outside any effect-set gets no new bean here.
        if (currentSet == null) return;
        int typeId = currentSet.getTypeId();
        String setName = currentSet.getTypeName();
        String name = attributes.getValue("name");
        String icon = attributes.getValue("icon");
        int maxFaces = Integer.parseInt(attributes.getValue("maxFaces"));
        String ishot = attributes.getValue("ishot");

        currentBean = new EffectBean(typeId, setName, name, icon, filesDir, maxFaces);
        if (ishot != null)
          currentBean.setDownloadStatus(Integer.parseInt(ishot));
        currentBean.setSelected(false);
        currentBean.setLocal(true);        // 打上本地植入的标签
        // The document version is passed to setMusicName on every effect.
        currentBean.setMusicName(version);
        currentBean.setLocale(Locale.getDefault());

        String music = attributes.getValue("music");
        // Only a music attribute sets the file name. EffectDeleteManager later uses a non-null
        // file name to decide whether to delete the model file.
        if (music != null) {
          currentBean.setFileName(music);
        }
      } else if ("display-name".equals(localName)) {
        if (currentSet == null) return;
        String language = attributes.getValue("langauge");
        String name = attributes.getValue("name");
        currentSet.addDisplayName(language, name);
      } else if ("discription".equals(localName)) {
        if (currentBean == null) return;
        String language = attributes.getValue("language");
        String desc = attributes.getValue("name");
        currentBean.addDescription(language, desc);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      if (!needContinue) {
        return;
      }
      // Only closing effect and effect-set tags add the current object to its list; effect-all
      // closes without any action.
      if (!"effect-all".equals(localName)) {
        if ("effect".equals(localName)) {
          beans.add(currentBean);
        } else if ("effect-set".equals(localName)) {
          sets.add(currentSet);
        }
      }
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void characters(char[] ch, int start, int length) {

    }

    @Override
    public void endDocument() {
      // When the last needsLoad answer was false, nothing is saved and onSkipped runs instead.
      if (!needContinue) {
        if (callback != null) {
          callback.onSkipped();
        }
        return;
      }
      if (callback != null) {
        callback.onLoaded(sets, beans, typeNumber);
      }
    }
  }
}
