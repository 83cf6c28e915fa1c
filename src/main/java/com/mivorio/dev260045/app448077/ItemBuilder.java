/*
 * Mutable holder for an item's title, link, description, date and entry list, tied to the
 * ItemSource given at creation. Every string starts empty and the list starts empty, so none of
 * them is null.
 */
package com.mivorio.dev260045.app448077;

import java.util.ArrayList;
import java.util.List;

final class ItemBuilder
{
    final ItemSource source;

    String title;

    String link;

    String description;

    String date;

    List entries;

    private ItemBuilder(ItemSource source)
    {
        this.source = source;
        title = "";
        link = "";
        description = "";
        date = "";
        entries = new ArrayList();
    }

    /**
     * The byte argument is ignored; this is the only constructor reachable from outside the class.
     */
    ItemBuilder(ItemSource source, byte marker)
    {
        this(source);
    }
}
