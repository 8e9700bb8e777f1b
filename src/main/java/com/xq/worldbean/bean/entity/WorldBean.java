/*
 * Aggregate bean on BaseWorldBean that carries title, content, image, type, state, code, number,
 * list, link, success, size, coordinate, switch, fraction, level, position, id and tag behaviour
 * in one object. It declares no fields or constructors, so Java supplies a public no-argument
 * constructor that calls BaseWorldBean's. Every override forwards `this` and its arguments to a
 * static method of the matching Defaults helper in the order that helper expects, so the work and
 * any storage sit in those helpers and the base class. Some setters put the id first and others
 * last, and callers must follow each order.
 */
package com.xq.worldbean.bean.entity;

import android.graphics.drawable.Drawable;

import com.xq.worldbean.bean.entity.base.BaseWorldBean;

import support.worldbean.bean.behavior.defaults.CodeBeanDefaults;
import support.worldbean.bean.behavior.defaults.ContentBeanDefaults;
import support.worldbean.bean.behavior.defaults.CoordinateBeanDefaults;
import support.worldbean.bean.behavior.defaults.FractionBeanDefaults;
import support.worldbean.bean.behavior.defaults.IdBeanDefaults;
import support.worldbean.bean.behavior.defaults.ImageBeanDefaults;
import support.worldbean.bean.behavior.defaults.LevelBeanDefaults;
import support.worldbean.bean.behavior.defaults.LinkBeanDefaults;
import support.worldbean.bean.behavior.defaults.ListBeanDefaults;
import support.worldbean.bean.behavior.defaults.NumberBeanDefaults;
import support.worldbean.bean.behavior.defaults.PositionBeanDefaults;
import support.worldbean.bean.behavior.defaults.SizeBeanDefaults;
import support.worldbean.bean.behavior.defaults.StateBeanDefaults;
import support.worldbean.bean.behavior.defaults.SuccessBeanDefaults;
import support.worldbean.bean.behavior.defaults.SwitchBeanDefaults;
import support.worldbean.bean.behavior.defaults.TagBeanDefaults;
import support.worldbean.bean.behavior.defaults.TitleBeanDefaults;
import support.worldbean.bean.behavior.defaults.TypeBeanDefaults;

import java.util.List;

public class WorldBean extends BaseWorldBean {
    /**
     * On set, the title and content accessors take the value before the id, the same order used by
     * TitleBeanDefaults and ContentBeanDefaults.
     */
    @Override
    public CharSequence getTitle(String id) {
        return TitleBeanDefaults.getTitle(this, id);
    }

    @Override
    public void setTitle(CharSequence new_title, String id) {
        TitleBeanDefaults.setTitle(this, new_title, id);
    }

    @Override
    public CharSequence getContent(String id) {
        return ContentBeanDefaults.getContent(this, id);
    }

    @Override
    public void setContent(CharSequence new_content, String id) {
        ContentBeanDefaults.setContent(this, new_content, id);
    }

    @Override
    public String getImageUrl(String id) {
        return ImageBeanDefaults.getImageUrl(this, id);
    }

    /**
     * Unlike most setters here, this one takes the id first and the new URL second, and because
     * both are String a swapped call compiles without warning.
     */
    @Override
    public void setImageUrl(String id, String new_imageUrl) {
        ImageBeanDefaults.setImageUrl(this, id, new_imageUrl);
    }

    /**
     * Type, state, code and level each pair an int with a separate CharSequence descriptor, and
     * each is read and written through its own helper method.
     */
    @Override
    public int getType(String id) {
        return TypeBeanDefaults.getType(this, id);
    }

    @Override
    public void setType(int type, String id) {
        TypeBeanDefaults.setType(this, type, id);
    }

    @Override
    public CharSequence getTypeDescriptor(String id) {
        return TypeBeanDefaults.getTypeDescriptor(this, id);
    }

    @Override
    public void setTypeDescriptor(CharSequence type_descriptor, String id) {

        TypeBeanDefaults.setTypeDescriptor(this, type_descriptor, id);
    }

    @Override
    public int getState(String id) {
        return StateBeanDefaults.getState(this, id);
    }

    @Override
    public void setState(int state, String id) {

        StateBeanDefaults.setState(this, state, id);
    }

    @Override
    public CharSequence getStateDescriptor(String id) {
        return StateBeanDefaults.getStateDescriptor(this, id);
    }

    @Override
    public void setStateDescriptor(CharSequence state_descriptor, String id) {

        StateBeanDefaults.setStateDescriptor(this, state_descriptor, id);
    }

    @Override
    public int getCode(String id) {
        return CodeBeanDefaults.getCode(this, id);
    }

    @Override
    public void setCode(int code, String id) {
        CodeBeanDefaults.setCode(this, code, id);
    }

    @Override
    public CharSequence getCodeDescriptor(String id) {
        return CodeBeanDefaults.getCodeDescriptor(this, id);
    }

    @Override
    public void setCodeDescriptor(CharSequence code_descriptor, String id) {
        CodeBeanDefaults.setCodeDescriptor(this, code_descriptor, id);
    }

    /**
     * The parameter is declared as java.lang.Number, so any boxed numeric subclass can be passed.
     */
    @Override
    public Number getNumber(String id) {
        return NumberBeanDefaults.getNumber(this, id);
    }

    @Override
    public void setNumber(Number number, String id) {
        NumberBeanDefaults.setNumber(this, number, id);
    }

    /**
     * Because this is a raw List type, element types are not checked at compile time on either
     * getList or setList.
     */
    @Override
    public List getList(String id) {
        return ListBeanDefaults.getList(this, id);
    }

    @Override
    public void setList(List list, String id) {
        ListBeanDefaults.setList(this, list, id);
    }

    @Override
    public String getLink(String id) {
        return LinkBeanDefaults.getLink(this, id);
    }

    /**
     * Like setImageUrl, this setter takes the id before the value, and both are String.
     */
    @Override
    public void setLink(String id, String link) {
        LinkBeanDefaults.setLink(this, id, link);
    }

    /**
     * Success has three readers: getSuccess and isSuccess with an id, plus getSuccess() without
     * one further down, and each maps to its own SuccessBeanDefaults method.
     */
    @Override
    public boolean getSuccess(String id) {
        return SuccessBeanDefaults.getSuccess(this, id);
    }

    @Override
    public void setSuccess(boolean success, String id) {
        SuccessBeanDefaults.setSuccess(this, success, id);
    }

    @Override
    public boolean isSuccess(String id) {
        return SuccessBeanDefaults.isSuccess(this, id);
    }

    /**
     * Width, height and size are doubles with separate helper calls, and this class does not
     * derive any of them from the others.
     */
    @Override
    public double getWidth(String id) {
        return SizeBeanDefaults.getWidth(this, id);
    }

    @Override
    public void setWidth(double width, String id) {
        SizeBeanDefaults.setWidth(this, width, id);
    }

    @Override
    public double getHeight(String id) {
        return SizeBeanDefaults.getHeight(this, id);
    }

    @Override
    public void setHeight(double height, String id) {
        SizeBeanDefaults.setHeight(this, height, id);
    }

    @Override
    public double getSize(String id) {
        return SizeBeanDefaults.getSize(this, id);
    }

    @Override
    public void setSize(double size, String id) {
        SizeBeanDefaults.setSize(this, size, id);
    }

    /**
     * The x, y and z coordinates are independent doubles, and each has its own pair of
     * CoordinateBeanDefaults calls.
     */
    @Override
    public double getX(String id) {
        return CoordinateBeanDefaults.getX(this, id);
    }

    @Override
    public void setX(double x, String id) {
        CoordinateBeanDefaults.setX(this, x, id);
    }

    @Override
    public double getY(String id) {
        return CoordinateBeanDefaults.getY(this, id);
    }

    @Override
    public void setY(double y, String id) {

        CoordinateBeanDefaults.setY(this, y, id);
    }

    @Override
    public double getZ(String id) {
        return CoordinateBeanDefaults.getZ(this, id);
    }

    @Override
    public void setZ(double z, String id) {
        CoordinateBeanDefaults.setZ(this, z, id);
    }

    /**
     * This is the only id-less success reader, and the class declares no id-less setSuccess.
     */
    @Override
    public boolean getSuccess() {
        return SuccessBeanDefaults.getSuccess(this);
    }

    /**
     * Switch methods come in id-less and id-taking forms, and getOn and isOn are separate
     * overrides that each reach their own SwitchBeanDefaults method.
     */
    @Override
    public boolean getOn() {
        return SwitchBeanDefaults.getOn(this);
    }

    @Override
    public boolean isOn() {
        return SwitchBeanDefaults.isOn(this);
    }

    @Override
    public boolean getOn(String id) {
        return SwitchBeanDefaults.getOn(this, id);
    }

    @Override
    public void setOn(boolean on, String id) {
        SwitchBeanDefaults.setOn(this, on, id);
    }

    @Override
    public boolean isOn(String id) {
        return SwitchBeanDefaults.isOn(this, id);
    }

    @Override
    public void setOn(boolean on) {
        SwitchBeanDefaults.setOn(this, on);
    }

    /**
     * Fraction is a float, unlike the double size and coordinate values, so passing a double needs
     * an explicit cast.
     */
    @Override
    public float getFraction(String id) {
        return FractionBeanDefaults.getFraction(this, id);
    }

    @Override
    public void setFraction(float new_fraction, String id) {
        FractionBeanDefaults.setFraction(this, new_fraction, id);
    }

    @Override
    public CharSequence getFractionDescriptor(String id) {
        return FractionBeanDefaults.getFractionDescriptor(this, id);
    }

    @Override
    public void setFractionDescriptor(CharSequence new_fractionDescriptor, String id) {
        FractionBeanDefaults.setFractionDescriptor(this, new_fractionDescriptor, id);
    }

    /**
     * An image can be set as an int resource, a Drawable or a URL, each through its own
     * ImageBeanDefaults method, and this class does not keep them in step.
     */
    @Override
    public void setImageRes(int imgRes) {
        ImageBeanDefaults.setImageRes(this, imgRes);
    }

    @Override
    public void setImageRes(int imgRes, String id) {
        ImageBeanDefaults.setImageRes(this, imgRes, id);
    }

    @Override
    public void setLevel(int level, String id) {
        LevelBeanDefaults.setLevel(this, level, id);
    }

    @Override
    public int getLevel(String id) {
        return LevelBeanDefaults.getLevel(this, id);
    }

    @Override
    public void setLevelDescriptor(CharSequence level_descriptor, String id) {
        LevelBeanDefaults.setLevelDescriptor(this, level_descriptor, id);
    }

    @Override
    public CharSequence getLevelDescriptor(String id) {
        return LevelBeanDefaults.getLevelDescriptor(this, id);
    }

    /**
     * Start, end and single position are three separate int values, and nothing here checks how
     * start and end relate.
     */
    @Override
    public int getStartPosition(String id) {
        return PositionBeanDefaults.getStartPosition(this, id);
    }

    @Override
    public void setStartPosition(int startPosition, String id) {
        PositionBeanDefaults.setStartPosition(this, startPosition, id);
    }

    @Override
    public int getEndPosition(String id) {
        return PositionBeanDefaults.getEndPosition(this, id);
    }

    @Override
    public void setEndPosition(int endPosition, String id) {
        PositionBeanDefaults.setEndPosition(this, endPosition, id);
    }

    @Override
    public int getPosition(String id) {
        return PositionBeanDefaults.getPosition(this, id);
    }

    @Override
    public void setPosition(int position, String id) {
        PositionBeanDefaults.setPosition(this, position, id);
    }

    /**
     * Drawable is the Android graphics type, so this class needs the Android framework to compile.
     */
    @Override
    public Drawable getImageDrawable(String id) {
        return ImageBeanDefaults.getImageDrawable(this, id);
    }

    @Override
    public void setImageDrawable(Drawable img, String id) {
        ImageBeanDefaults.setImageDrawable(this, img, id);
    }

    @Override
    public String getId(String id) {
        return IdBeanDefaults.getId(this, id);
    }

    /**
     * The id and foreign id setters take the id first and a second String named tag, separate from
     * setTag below, which takes an Object.
     */
    @Override
    public void setId(String id, String tag) {
        IdBeanDefaults.setId(this, id, tag);
    }

    @Override
    public String getForeignId(String id) {
        return IdBeanDefaults.getForeignId(this, id);
    }

    @Override
    public void setForeignId(String id, String tag) {

        IdBeanDefaults.setForeignId(this, id, tag);
    }

    @Override
    public Object getTag(String id) {

        return TagBeanDefaults.getTag(this, id);
    }

    /**
     * setTag takes the Object first and the id second, the opposite of setId just above.
     */
    @Override
    public void setTag(Object tag, String id) {
        TagBeanDefaults.setTag(this, tag, id);
    }
}
