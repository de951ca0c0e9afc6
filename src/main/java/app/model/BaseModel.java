package app.model;

import java.io.Serializable;

/**
 * Common base of the models.
 */
public class BaseModel implements Serializable
{
}
