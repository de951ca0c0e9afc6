package app.model;

/**
 * One row of a spinner. SpinnerItemAdapter shows name; id identifies the choice.
 */
public class SpinnerItem
{
    public int id;
    public String value;
    public String name;
    public String description;
    public int type;
    public String count;

    public SpinnerItem()
    {
    }

    public SpinnerItem(int id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
