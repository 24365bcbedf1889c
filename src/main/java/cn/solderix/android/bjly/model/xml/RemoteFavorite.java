/*
 * Serializable favorite entry that links a favorite id to a product id, title, icon URL and
 * category id.
 */
package cn.solderix.android.bjly.model.xml;

import java.io.Serializable;

public class RemoteFavorite implements Serializable {

    public int favoriteId;

    public String productId;

    public String title;

    public String iconUrl;

    public int categoryId;
}
