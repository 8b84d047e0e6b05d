/*
 * Sends a subscription billing form to the given URL and parses the reply into a
 * SubscriptionConfirm. The product, street address, city, zip and country id are always sent. Card
 * holder, number and expiry are added only when isHasCredit is false. The state, a second address
 * line and a news opt-out are added only when present or set. An autorenew=false parameter is
 * added for a current account whose country is CA.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.account.SubscriptionConfirm;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubscriptionConfirmParser
{
    public static SubscriptionConfirm parse(final String subUrl, final SubscriptionBilling subscriptionConfirm, final boolean isHasCredit)
    {
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("productid", subscriptionConfirm.getProductId()));
        parameters.add(new BasicNameValuePair("billing_address1", subscriptionConfirm.getAddress1()));
        parameters.add(new BasicNameValuePair("billing_city", subscriptionConfirm.getCity()));
        parameters.add(new BasicNameValuePair("billing_zip", subscriptionConfirm.getZip()));
        // getCountry() is dereferenced without a check, so a billing object with no country fails
        // here before any request is made.
        parameters.add(new BasicNameValuePair("billing_country", subscriptionConfirm.getCountry().getId()));

        // When isHasCredit is true, none of the four card fields are sent.
        if (!isHasCredit)
        {
            parameters.add(new BasicNameValuePair("cardholder", subscriptionConfirm.getCardHolder()));
            parameters.add(new BasicNameValuePair("cardnumber", subscriptionConfirm.getCardNumber()));
            // The expiry month and year are turned into text with String.valueOf.
            parameters.add(new BasicNameValuePair("cardexpmonth", String.valueOf(subscriptionConfirm.getCardExpMonth())));
            parameters.add(new BasicNameValuePair("cardexpyear", String.valueOf(subscriptionConfirm.getCardExpYear())));
        }

        final Countries.Country.State state = subscriptionConfirm.getState();
        if (null != state)
        {
            parameters.add(new BasicNameValuePair("billing_state", state.getId()));
        }
        // The second address line is sent only when StringUtil.isAllBlankSpace reports that it has
        // real content.
        if (!StringUtil.isAllBlankSpace(subscriptionConfirm.getAddress2()))
        {
            parameters.add(new BasicNameValuePair("billing_address2", subscriptionConfirm.getAddress2()));
        }
        // The optoutnews parameter is either "true" or left out entirely; "false" is never sent.
        if (subscriptionConfirm.isOptOutNews())
        {
            parameters.add(new BasicNameValuePair("optoutnews", "true"));
        }

        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        if (null != account)
        {
            // The country match ignores case, so "ca" also adds autorenew=false; with no current
            // account, the parameter is never added.
            if ("CA".equalsIgnoreCase(account.getCountry()))
            {
                parameters.add(new BasicNameValuePair("autorenew", "false"));
            }
        }

        final HttpDataTask task = HttpDataTask.obtain(subUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        // No request mode is set on this task, so it keeps HttpDataTask's default while carrying
        // the form parameters.
        task.parameters = parameters;

        final SubscriptionConfirm sub = CommonParser.parse(task, new SubscriptionConfirm());
        return sub;
    }
}
