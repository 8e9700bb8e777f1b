/*
 * Concrete bean that adds switch, state, id and tag behaviour to BaseSwitchStateBean and declares
 * no fields of its own. Each override hands `this` and its arguments, in the same order, to a
 * static method of the matching Defaults class, so the logic lives in those helpers and any
 * storage sits in the base class or whatever the helpers reach. The constructors only forward
 * their arguments to the base-class constructors.
 */
package com.xq.worldbean.bean.entity;

import com.xq.worldbean.bean.entity.base.BaseSwitchStateBean;

import support.worldbean.bean.behavior.defaults.IdBeanDefaults;
import support.worldbean.bean.behavior.defaults.StateBeanDefaults;
import support.worldbean.bean.behavior.defaults.SwitchBeanDefaults;
import support.worldbean.bean.behavior.defaults.TagBeanDefaults;

public class SwitchStateBean extends BaseSwitchStateBean {
    /**
     * Java calls the base class's no-argument constructor implicitly, and this class sets no id or
     * switch value here.
     */
    public SwitchStateBean() {

    }

    public SwitchStateBean(String id, boolean on) {
        super(id, on);
    }

    public SwitchStateBean(boolean on) {
        super(on);
    }

    /**
     * The descriptor overloads pass a CharSequence along with the flag, and the base constructor
     * decides what becomes of it.
     */
    public SwitchStateBean(boolean on, CharSequence on_descriptor) {
        super(on, on_descriptor);
    }

    public SwitchStateBean(String id, boolean on, CharSequence on_descriptor) {
        super(id, on, on_descriptor);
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

    /**
     * The two setOn overloads go to two different SwitchBeanDefaults overloads, so change id-less
     * handling in the helper rather than here.
     */
    @Override
    public void setOn(boolean on) {
        SwitchBeanDefaults.setOn(this, on);
    }

    @Override
    public void setOn(boolean on, String id) {
        SwitchBeanDefaults.setOn(this, on, id);
    }

    @Override
    public boolean getOn() {
        return SwitchBeanDefaults.getOn(this);
    }

    @Override
    public boolean getOn(String id) {
        return SwitchBeanDefaults.getOn(this, id);
    }

    /**
     * getOn and isOn each exist in id-less and id-taking forms, and each one calls its own helper
     * method, so they agree only as far as those helpers do.
     */
    @Override
    public boolean isOn() {
        return SwitchBeanDefaults.isOn(this);
    }

    @Override
    public boolean isOn(String id) {
        return SwitchBeanDefaults.isOn(this, id);
    }

    @Override
    public String getId(String id) {
        return IdBeanDefaults.getId(this, id);
    }

    /**
     * The id comes first and the value named tag second, matching IdBeanDefaults.setId, and
     * because both are String a swapped call still compiles.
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
     * The value comes first and the id second here, the reverse of setId just above.
     */
    @Override
    public void setTag(Object tag, String id) {

        TagBeanDefaults.setTag(this, tag, id);
    }
}
