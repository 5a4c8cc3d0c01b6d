/*
 * Typed Parse record for the "Category" class: a sort number kept under the "mySort" key and a
 * type string, which toString returns so a category displays as its type.
 */
package org.peltevia.yicihuiyou.beans;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Category")
public class Category extends ParseObject
{
    public Integer getSort()
    {
        return getInt("mySort");
    }

    public void setSort(Integer sort)
    {
        put("mySort", sort);
    }

    public String getType()
    {
        return getString("type");
    }

    public void setType(String type)
    {
        put("type", type);
    }

    @Override public String toString()
    {
        return getType();
    }
}
