/*
 * Room access to the favorite table: varargs insert, delete and update by entity, plus lookups by
 * the primary key id and by the type column.
 */
package ro.cylavel.favorite.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import ro.cylavel.favorite.data.model.Favorite;

@Dao
public interface FavoriteDao {

    @Insert
    void insert(Favorite... favoriteAd);

    @Delete
    void delete(Favorite... favoriteAd);

    @Update
    void update(Favorite... favoriteAd);

    @Query("delete from favorite where id=:id")
    void deleteWhereId(int id);

    /**
     * Room returns null when no row has this id, and FavoriteRepository reads that null as "not
     * saved".
     */
    @Query("select * from favorite where id=:id")
    Favorite getWhereId(int id);

    @Query("select * from favorite where type=:type")
    List<Favorite> getWhereType(int type);

    @Query("select * from favorite")
    List<Favorite> all();
}
