/*
 * Same link selection as Market80191, but reads the Market80192_sublink string resource, so each
 * class opens its own listing.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.widget.Toast;

public class Market80192 {

    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market80192_sublink);

        String package_name = "";

        if (MarketHelper.isAmazon()) {
            package_name = MarketHelper.getAmazonId(sublink);
            // Without an id no URI can be built, so the user gets a toast instead.
            if(package_name.length() > 0){
                MarketHelper.openUrl(context, "amzn://apps/" + package_name, "http://www.amazon.com/gp/mas/dl/" + package_name);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            if (MarketHelper.isAlternate()) {
                package_name = MarketHelper.getAlternateId(context, sublink);
                // The resolved id serves as both arguments, and an empty result is ignored
                // silently.
                if ((package_name != null) && (!package_name.equals(""))) {
                    MarketHelper.openUrl(context, package_name, package_name);
                }
            } else {
                String link = sublink;
                String weblink = link;
                // Only sublinks starting with details? or developer? get the "apps/" segment
                // inserted into the web URL.
                if ((!link.startsWith("details?")) && (!link.startsWith("developer?"))) {
                    weblink = "http://play.google.com/store/" + link;
                } else {
                    weblink = "http://play.google.com/store/apps/" + link;
                }
                MarketHelper.openUrl(context, "market://" + link, weblink);
            }
        }
    }

}
