/*
 * Marker type for list-item models, parameterised by a Model subtype; declares no members.
 */
package belvotro.clipboard.library.view.item;

import belvotro.clipboard.library.content.model.Model;

public interface ItemModel<E extends Model> {
}
