/*
 * Downloads the remote effect configuration XML and stores its effect sets and effects in the
 * effect database, as a WorkManager job that requires a network connection. doWork fetches the
 * document with OkHttp, making up to three attempts, and streams the body through a SAX handler.
 * At the effect-all element the handler asks the callback to compare the document version with the
 * stored one, and keeps collecting only when no version is stored. A changed version clears the
 * database, the stored version and number, and the effect directory, then queues the bundled load
 * and a fresh sync, and that next sync stores the document. Data is written only at the end of the
 * document, and only when the parsed set count matches the document's type-number.
 */
package beauty.camera.sticker.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import beauty.camera.sticker.remote.entity.EffectBean;

import config.StickerFileConfig;

import database.EffectDao;
import database.EffectDatabase;
import database.EffectSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import preference.AppPreferences;

import util.FileHelper;

public class EffectConfigureSyncWorker extends Worker {

  private EffectSyncCallback callback = new EffectSyncCallback() {
    @Override
    public boolean checkVersion(String version) {
      // There are three outcomes. No stored version returns true, so this parse stores the
      // document. An equal version returns false and nothing changes. A different version resets
      // the stored data below and also returns false, leaving the storing to the queued runs.
      String oldVersion = readStoredVersion();
      Log.e("Sticker", "EffectConfigureSyneWorker  oldVersion=" + oldVersion + "  version=" + version);
      if (oldVersion == null) {
        return true;
      }
      if (!oldVersion.equals(version)) {
        EffectDao dao = EffectDatabase.getInstance(getApplicationContext()).getEffectDao();
        // Clearing the database and both keys means the next sync finds no stored version and
        // takes the null branch above.
        dao.clearEffects();
        dao.clearEffectSets();

        // 远端version的xml有更新的时候，删除所有本地的sp中远程version和远程effect_Size
        AppPreferences.getInstance(getApplicationContext()).remove("EffectsXmlVersion");
        AppPreferences.getInstance(getApplicationContext()).remove("EffectsXmlNumber");

        String effectsLocalDir = getApplicationContext().getFilesDir() + File.separator + "effect";
        File effectsLocalFile = new File(effectsLocalDir);
        // Removes the files under filesDir/effect together with the database rows cleared above.
        FileHelper.deleteRecursively(effectsLocalFile);

        // The bundled load is queued again because its effects were cleared along with the rest.
        EffectConfigureSyncLocalWorker.enqueue(getApplicationContext());
        // This is queued under the unique name with REPLACE, so it takes the place of any
        // unfinished work under that name. That includes this run when it was started through
        // enqueue.
        EffectConfigureSyncWorker.enqueue(getApplicationContext());
      }
      return false;
    }

    @Override
    public void onParsed(List<EffectSet> effectSetList,
                         List<EffectBean> effectBeanList,
                         int onXmlNumber, String version) {
      // The sets and beans are saved before the version and number. If processing fails partway,
      // this version is not stored, so the next run loads it again.
      if (effectSetList.size() == onXmlNumber) {
        // Example: type-number="4" with four parsed sets saves everything. Three parsed sets save
        // nothing and store no version, so the next sync treats the same version as new.
        processResults(effectSetList, effectBeanList);
        saveXmlVersion(version);
        saveXmlNumber(onXmlNumber);
      }
    }

    // Sets are processed before effects, so processSet compares against the effects already
    // stored, not the ones in this batch.
    private void processResults(List<EffectSet> effectSetList, List<EffectBean> effectBeanList) {
      for (EffectSet set : effectSetList) {
        processSet(set);
      }
      for (EffectBean effect : effectBeanList) {
        processBean(effect);
      }
    }

    private void processBean(EffectBean effect) {
      // Any effect reporting downloads raises the shared hotspot flag.
      if (effect.hasDownloads()) {
        AppPreferences.getInstance(getApplicationContext()).putBoolean("pref_new_hotspot_key", true);
      }
      File effectPath = new File(effect.getEffectFilePath());
      // The handler stored every effect unselected, so only an effect whose file is already on
      // disk is saved as selected.
      if (effectPath.exists()) {
        effect.setSelected(true);
      }
      EffectDatabase.getInstance(getApplicationContext()).getEffectDao().saveEffect(effect);
    }

    // The preference keyed by the type name holds the count recorded for that type on the last
    // run. Example: stored 3 with 3 now in the database leaves pref_dot_key untouched. Stored 3
    // with 5 in the database sets the type's entry to false and stores 5.
    private void processSet(EffectSet set) {
      List<EffectBean> clonedEffectBeans = EffectDatabase.getInstance(getApplicationContext()).getEffectDao()
              .getEffectsByType(set.getTypeName());
      int clonedEffectBeans_Size = clonedEffectBeans.size();
      int remoteEffect_Size = AppPreferences.getInstance(getApplicationContext()).getInt(set.getTypeName(), 0);

      if (remoteEffect_Size > 0) {
        if (clonedEffectBeans_Size != remoteEffect_Size) {
          ConcurrentHashMap<String, Boolean> dotMap =
                  AppPreferences.getInstance(getApplicationContext()).getBooleanMap("pref_dot_key");
          dotMap.remove(set.getTypeName());
          dotMap.put(set.getTypeName(), false);
          AppPreferences.getInstance(getApplicationContext()).putBooleanMap("pref_dot_key", dotMap);
        }
      }
      AppPreferences.getInstance(getApplicationContext()).putInt(set.getTypeName(), clonedEffectBeans.size());
      EffectDatabase.getInstance(getApplicationContext()).getEffectDao().saveEffectSet(set);
    }
  };

  public EffectConfigureSyncWorker(@NonNull Context context,
                                   @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * Returns the builder unchanged. buildClient passes its builder through here before building, so
   * any settings applied here affect every fetch.
   */
  public static OkHttpClient.Builder configureClientBuilder(OkHttpClient.Builder builder) {
    return builder;
  }

  private void saveXmlVersion(String version) {
    AppPreferences.getInstance(getApplicationContext()).putString("EffectsXmlVersion", version);
  }

  private void saveXmlNumber(int onXmlNumber) {
    AppPreferences.getInstance(getApplicationContext()).putInt("EffectsXmlNumber", onXmlNumber);
  }

  /**
   * Null means no document has been stored yet, which checkVersion treats as a first load.
   */
  private String readStoredVersion() {
    return AppPreferences.getInstance(getApplicationContext())
            .getString("EffectsXmlVersion", null);
  }

  public static void enqueue(final Context context) {
    // The job runs only while a network connection is available.
    Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(EffectConfigureSyncWorker.class)
            .setConstraints(constraints)
            .build();
    // With a unique name and REPLACE, a second enqueue cancels an unfinished request under the
    // same name instead of running both.
    WorkManager.getInstance(context).enqueueUniqueWork("EffectConfigSyncWorker", ExistingWorkPolicy.REPLACE, request);
  }

  /**
   * 从远程读取 XML 服务配置。
   *
   * @return 配置是否获取完成。
   */
  private boolean loadInfoFromRemote() {
    String effectUrl = StickerFileConfig.EFFECT_XML;
    Request request =
            new Request.Builder().url(
                    StickerFileConfig.getEffectXmlUrl("arCamera/", effectUrl))
                    .build();
    Log.e("Sticker", "EffectConfigureSyneWorker  loadInfoFromRemote  uri=" + StickerFileConfig.getEffectXmlUrl("arCamera/", effectUrl));
    try {
      OkHttpClient client = buildClient();
      // The response is closed by try-with-resources. OkHttp does not throw for HTTP error
      // statuses, so an error response's body is also parsed and fails as a SAXException if it is
      // not well-formed XML.
      try (Response response = client.newCall(request).execute()) {
        ResponseBody body = response.body();
        // A null body skips parsing and still counts as success, so doWork does not retry.
        if (body != null)
          parseXml(body.byteStream());
      }

    } catch (SAXException | ParserConfigurationException | IOException e) {
      if (e instanceof SAXException) {
        Log.e("Sticker", "SAXException  Message=" + e.getMessage());
      } else if (e instanceof ParserConfigurationException) {
        Log.e("Sticker", "ParserConfigurationException  Message=" + e.getMessage());
      } else {
        Log.e("Sticker", "IOException  Message=" + e.getMessage());
      }
      return false;
    }
    // True only means that the download and parse ended without an exception; an unchanged version
    // also returns true.
    return true;
  }

  /**
   * 使用 OkHttp 创建 client 对象实例。
   *
   * @return 初始化后的 client 对象。
   */
  private OkHttpClient buildClient() {
    // Redirects are followed and no response cache is used, so each attempt reaches the server.
    // retryOnConnectionFailure lets OkHttp retry some connection failures inside a single call, in
    // addition to the three attempts doWork makes.
    return configureClientBuilder(
            new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .cache(null)
    ).build();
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

    // 不解析下载文档中的外部实体
    xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

    xmlReader.setContentHandler(
            new EffectSyncXmlHandler(
                    callback,
                    getApplicationContext()));

    xmlReader.parse(new InputSource(reader));
  }

  @NonNull
  @Override
  public Result doWork() {
    // Allows up to three attempts: the counter takes 0, 1 and 2, and the loop exits at 3 with a
    // failure result.
    int mDownLoadingTime = 0;
    do {
      Log.e("Sticker", "EffectConfigureSyneWorker  doWork  mDownLoadingTime=" + mDownLoadingTime);
      if (loadInfoFromRemote()) {
        Log.e("Sticker", "EffectConfigureSyneWorker  doWork  Result.success");
        return Result.success();
      }
      mDownLoadingTime++;
    } while (mDownLoadingTime <= 2);


    Log.e("Sticker", "EffectConfigureSyneWorker  doWork  Result.failure");
    return Result.failure();
  }

  /**
   * 用于处理一些与Effect XML相关的回调。
   */
  public interface EffectSyncCallback {
    boolean checkVersion(String version);

    void onParsed(List<EffectSet> effectSetList,
                  List<EffectBean> effectBeanList,
                  int onXmlNumber,
                  String version);
  }

  /**
   * 用于在回调中解析XML数据。
   */
  private static class EffectSyncXmlHandler extends DefaultHandler {
    private final EffectSyncCallback callback;
    private final List<EffectSet> sets;
    private final List<EffectBean> beans;
    private final String filesDir;
    /**
     * Changed only at effect-all. Once it is false, every later start tag, end tag and endDocument
     * does nothing.
     */
    private boolean needContinue = true;
    private EffectSet currentSet;
    private EffectBean currentBean;
    /**
     * Document version from effect-all. It is copied onto each later effect and passed to
     * onParsed.
     */
    private String version;
    private int typeNumber;

    public EffectSyncXmlHandler(EffectSyncCallback callback, Context context) {
      filesDir = context.getFilesDir().getAbsolutePath();
      this.sets = new ArrayList<>();
      this.beans = new ArrayList<>();
      this.callback = callback;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      if (!needContinue) {
        return;
      }
      if ("effect-all".equals(localName)) {
        version = attributes.getValue("version");
        typeNumber = Integer.parseInt(attributes.getValue("type-number"));
        // The version check runs before any set is read. When it returns false, the parser still
        // reads the rest of the document but the handler ignores it.
        if (callback != null)
          needContinue = callback.checkVersion(version);
        Log.e("Sticker", "EffectConfigureSyneWorker  startElement  needContinue=" + needContinue);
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
        // Unlike the bundled loader, this handler does not mark effects as local.
        currentBean.setSelected(false);
        currentBean.setMusicName(version);
        currentBean.setLocale(Locale.getDefault());

        String music = attributes.getValue("music");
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

      // Only closing effect and effect-set tags add the current object to its list.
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
      // Logged before the check, so a skipped document logs its sizes too, usually 0 and 0.
      Log.e("Sticker", "EffectConfigureSyneWorker  endDocument  effectSetList.size=" + sets.size() + "  effectBeanList.size=" + beans.size());
      if (!needContinue) {
        return;
      }
      if (callback != null) {
        // Passes the collected lists, the type-number count and the version so that onParsed can
        // check the count and store the version.
        callback.onParsed(sets, beans, typeNumber, version);
      }
    }
  }
}
