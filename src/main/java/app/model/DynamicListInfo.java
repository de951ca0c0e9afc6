/*
 * Wraps a ProductCategory and copies its id and title into its own fields, so the constructor
 * needs a non-null category.
 */
package app.model;

import java.io.Serializable;

/**
 * The dynamic-price category chosen on the price list, handed to DynamicListFragment.
 */
public class DynamicListInfo implements Serializable
{
    public ProductCategory category;
    public int id;
    public String title;

    public DynamicListInfo(ProductCategory category)
    {
        this.category = category;
        this.id = category.id;
        this.title = category.title;
    }
}
