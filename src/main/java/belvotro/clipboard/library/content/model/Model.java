package belvotro.clipboard.library.content.model;

/**
 * Define basic methods that a model should implement
 */
public interface Model {

    /**
     * Get item id
     * @return item id
     */
    public long getId();

    /**
     * Set item id
     * @param id
     */
    public void setId(long id);
}
