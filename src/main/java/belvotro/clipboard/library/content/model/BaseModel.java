package belvotro.clipboard.library.content.model;

/**
 * Basic implementation of model
 */
public abstract class BaseModel implements Model {

}
