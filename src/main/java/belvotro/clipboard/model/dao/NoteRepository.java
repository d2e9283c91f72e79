/*
 * Note queries beyond the generic repository, each taking a CancellationSignal: by category,
 * favourites, search text, deleted and recent notes; NoteDao implements them through
 * content-provider queries.
 */
package belvotro.clipboard.model.dao;

import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.library.content.repository.Repository;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface NoteRepository extends Repository<Note> {
    List<Note> listInCategory(long categoryId, CancellationSignal signal);
    List<Note> listFavorites(CancellationSignal signal);
    List<Note> searchNotes(String query, CancellationSignal signal);
    List<Note> listDeleted(CancellationSignal signal);
    List<Note> listRecent(CancellationSignal signal);
}
