/*
 * Abstract Room database that gives out the editor's single data-access object.
 */
package com.fenvaro.lib.photos.editor.data;

import androidx.room.RoomDatabase;

import dao.EditorDao;

public abstract class EditorDatabase extends RoomDatabase {
    public abstract EditorDao dao();
}
