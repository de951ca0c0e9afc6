/*
 * Plain data holder for a category entry with its title, position and enabled flag.
 */
package app.model;

public class CategoryItem extends BaseModel
{

    public int id;
    public int position;
    public String title;
    public String subtitle;
    public String description;
    public boolean enabled;
}
