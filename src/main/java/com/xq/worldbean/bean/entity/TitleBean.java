/*
 * Concrete title bean on BaseTitleBean that adds no state. Each title, id and tag override passes
 * `this` and its arguments straight to TitleBeanDefaults, IdBeanDefaults or TagBeanDefaults, and
 * the constructors only forward to the base class.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseTitleBean;

import support.worldbean.bean.behavior.defaults.IdBeanDefaults;
import support.worldbean.bean.behavior.defaults.TagBeanDefaults;
import support.worldbean.bean.behavior.defaults.TitleBeanDefaults;

public class TitleBean extends BaseTitleBean {
    public TitleBean() {

    }

    public TitleBean(CharSequence title) {
        super(title);
    }

    public TitleBean(String id, CharSequence title) {
        super(id, title);
    }

    @Override
    public CharSequence getTitle(String id) {
        return TitleBeanDefaults.getTitle(this, id);
    }

    /**
     * The value comes before the id here, as in setTag, while setId and setForeignId take the id
     * first.
     */
    @Override
    public void setTitle(CharSequence new_title, String id) {
        TitleBeanDefaults.setTitle(this, new_title, id);
    }

    @Override
    public String getId(String id) {
        return IdBeanDefaults.getId(this, id);
    }

    @Override
    public void setId(String id, String tag) {
        IdBeanDefaults.setId(this, id, tag);
    }

    @Override
    public String getForeignId(String id) {
        return IdBeanDefaults.getForeignId(this, id);
    }

    /**
     * Both arguments are String, so a swapped call still compiles, and the order must match
     * IdBeanDefaults.setForeignId.
     */
    @Override
    public void setForeignId(String id, String tag) {
        IdBeanDefaults.setForeignId(this, id, tag);
    }

    @Override
    public Object getTag(String id) {
        return TagBeanDefaults.getTag(this, id);
    }

    @Override
    public void setTag(Object tag, String id) {

        TagBeanDefaults.setTag(this, tag, id);
    }
}
