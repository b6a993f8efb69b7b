/*
 * SQLite store of bookmarked recipes in one table, with one row per recipe keyed by its id as
 * text. insertDetail writes every Detail field, getDetail and getBookmarks read rows back through
 * toDetail, and isExist is a getDetail that found a row. Reads go through use, so each cursor is
 * closed even if mapping throws.
 */
package data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torvono.recipes.easycook.model.Detail

/**
 * The bookmarks database: each saved recipe's whole detail, so that it opens with no server.
 */
class DataHelper(context: Context) : SQLiteOpenHelper(context, "easycook.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The column order here must match the getString indexes in toDetail, since the queries
        // ask for all columns.
        db.execSQL(
            "CREATE TABLE detail (id TEXT PRIMARY KEY, name TEXT, image TEXT, rate TEXT, time TEXT, des TEXT, " +
                "ingredient TEXT, step TEXT, expert TEXT, nutrition TEXT, tags TEXT, nutrition_item TEXT, count_tag TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun isExist(id: String?) = getDetail(id) != null

    /**
     * A null id is queried as an empty string; only the first matching row is mapped.
     */
    fun getDetail(id: String?): Detail? =
        readableDatabase.query("detail", null, "id = ?", arrayOf(id ?: ""), null, null, null).use {
            if (it.moveToFirst()) it.toDetail() else null
        }

    fun insertDetail(detail: Detail) {
        val values = ContentValues()
        // The Int id is stored as text, so 3 is saved as "3" and must be looked up as "3".
        values.put("id", detail.id?.toString())
        values.put("name", detail.name)
        values.put("image", detail.image)
        values.put("rate", detail.rate)
        values.put("time", detail.time)
        values.put("des", detail.des)
        values.put("ingredient", detail.ingredient)
        values.put("step", detail.step)
        values.put("expert", detail.expert)
        values.put("nutrition", detail.nutrition)
        values.put("tags", detail.tags)
        values.put("nutrition_item", detail.nutritionItem)
        values.put("count_tag", detail.countTag)
        // Saving an id that is already present replaces its row, so the table never holds two rows
        // for one recipe.
        writableDatabase.insertWithOnConflict("detail", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteDetail(id: String) {
        writableDatabase.delete("detail", "id = ?", arrayOf(id))
    }

    /**
     * Rows come back ordered by rowid, oldest insertion first.
     */
    fun getBookmarks(): ArrayList<Detail> =
        readableDatabase.query("detail", null, null, null, null, null, "rowid").use {
            val bookmarks = ArrayList<Detail>()
            while (it.moveToNext()) bookmarks.add(it.toDetail())
            bookmarks
        }

    /**
     * A stored id that is not a number reads back as a null id.
     */
    private fun Cursor.toDetail() = Detail(
        getString(0).toIntOrNull(), getString(1), getString(2), getString(3), getString(4), getString(5),
        getString(6), getString(7), getString(8), getString(9), getString(10), getString(11), getString(12)
    )
}
