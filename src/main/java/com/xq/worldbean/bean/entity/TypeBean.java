/*
 * Concrete type bean on BaseTypeBean with no fields of its own. It pairs an int type with an
 * optional CharSequence descriptor and adds id and tag. Each accessor delegates with `this` to the
 * matching static helper, and the four argument-taking constructors pass their arguments unchanged
 * to the base class.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseTypeBean;

import support.worldbean.bean.behavior.defaults.IdBeanDefaults;
import support.worldbean.bean.behavior.defaults.TagBeanDefaults;
import support.worldbean.bean.behavior.defaults.TypeBeanDefaults;

public class TypeBean extends BaseTypeBean {
    /**
     * Type and descriptor are left to whatever BaseTypeBean's no-argument constructor sets.
     */
    public TypeBean() {

    }

    public TypeBean(int type) {
        super(type);
    }

    public TypeBean(int type, CharSequence type_descriptor) {
        super(type, type_descriptor);
    }

    /**
     * The id-first constructors mirror the id-less ones, and the compiler picks between them by
     * whether a String comes first.
     */
    public TypeBean(String id, int type) {
        super(id, type);
    }

    public TypeBean(String id, int type, CharSequence type_descriptor) {
        super(id, type, type_descriptor);
    }

    @Override
    public int getType(String id) {
        return TypeBeanDefaults.getType(this, id);
    }

    /**
     * Setters take the value first and the id last, the reverse of setId, so call sites must keep
     * that order.
     */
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
