/*
 * Category queries beyond the generic repository: the list with a leading Favorites entry, and the
 * list without one given category.
 */
package belvotro.clipboard.model.dao;

import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.library.content.repository.Repository;
import belvotro.clipboard.model.Category;

import java.util.List;

public interface CategoryRepository extends Repository<Category> {
    List<Category> listWithFavorites(CancellationSignal signal);
    List<Category> listExcluding(CancellationSignal signal, Category exclude);
}
