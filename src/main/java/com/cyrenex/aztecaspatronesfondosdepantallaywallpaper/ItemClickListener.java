/*
 * Callback that receives the adapter position of a tapped grid item.
 */
package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

public interface ItemClickListener
{
    void onItemClick(int position);
}
