package com.weldano.dps.screens;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.weldano.dps.DpShotApplication;
import com.weldano.dps.R;
import com.weldano.dps.data.source.QuoteRepository;
import com.weldano.dps.result.DatedQuote;
import com.weldano.dps.result.QuoteBody;
import com.weldano.dps.store.ColorScheme;
import com.weldano.dps.util.ResultCallback;
import com.weldano.dps.util.TodayFormatter;

/**
 * Home screen fragment
 */
public class HomeFragment extends Fragment {

    private final String logTag = "Qod#";  // log tag
    /**
     * Set by updateTheme and read by applyTheme. It stays null until the first quote is shown.
     */
    private ColorScheme theme;  // theme used in the current screens

    /**
     * Fetches and saves the latest quote.
     * Call to fetch a fresh quote from cloud
     */
    private void fetchQuote(final View view) {
        try {
            // Only a notification posted under id 1001 is cleared. cancelNotification swallows its
            // own failures, so loading continues.
            cancelNotification();  //clear notification if yet shown

            // Load quotes using QuoteRepository
            QuoteRepository quoteRepository = new QuoteRepository();
            quoteRepository.loadQuote(new ResultCallback() {

                @Override
                public void onResult(Status rspStatus, DatedQuote datedQuote) {
                    Log.d(logTag, "onRspReceived: Home Fragment - quote received, status: " + rspStatus);
                    // Only a successful, non-null result is saved and shown. Anything else leaves
                    // the previously saved quote on screen.
                    if (rspStatus == ResultCallback.Status.SUCCESS) {

                        if (datedQuote != null) {
                            //save this quote for later use
                            new QuoteRepository().savePreviousQuote(datedQuote);

                            refreshQuote(datedQuote, view);
                        }
                    } // else: Don't modify the UI, just ignore
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTheme(QuoteBody quote) {
        Log.d("Qod#", "updateTheme: " + quote);

        theme = DpShotApplication.getInstance().getStore();
        theme.applyQuoteColors(quote);
    }

    /**
     * Shows quote text in the dps
     */
    private final void showQuoteText(QuoteBody quoteBody, View rootView) {
        // A null quoteBody throws and is caught here. Empty content leaves whatever text the view
        // already had.
        try {
            //<!- show quote content -->
            if (!TextUtils.isEmpty(quoteBody.content)) {
                ((AppCompatTextView) rootView.findViewById(R.id.quote_content)).setText(
                        "\"" + quoteBody.content + "\"");
            }
        } catch (Exception e) {
            Log.d("Qod#", "exception while updating TOD");
            e.printStackTrace();
        }
    }

    /**
     * Updates the UI with the given quote
     */
    private void refreshQuote(DatedQuote datedQuote, View view) {
        Log.d("Qod#", "refreshQuote: ");
        try {
            // This runs up to twice per view: once with the saved quote, then again if a fresh one
            // arrives. Each update must therefore overwrite what the earlier call set.
            if (datedQuote != null) {
                QuoteBody quoteBody = datedQuote.quote;
                Log.d(logTag, "refreshQuote - quote received: " + quoteBody.content + " by '" + quoteBody.author + "'");

                // updateTheme must run before applyTheme, because applyTheme reads the theme
                // field, which is null before the first call.
                updateTheme(quoteBody);       //update theme from quote colors
                applyTheme(view);             //apply theme changes to UI

                showQuoteText(quoteBody, view);   // update quote text on UI

                // UPDATE AUTHOR INFO
                updateAuthorInfo(quoteBody, view);

                //<!-- END: UPDATE AUTHOR INFO -->
                Log.d("Qod#", "refreshQuote: prev-qid: " + quoteBody.content);

            } else {
                Log.d("Qod#", "refreshQuote: NULL quote received");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The result defaults to true. A null datedQuote or a formatter failure throws inside the try
     * and forces a fetch. The fetch is skipped only when the saved date equals formatToday()
     * exactly, so both must use the same format.
     */
    private boolean isRefreshNeeded(DatedQuote datedQuote) {
        boolean result = true;
        try {
            TodayFormatter formatter = new TodayFormatter();
            String dateToday = formatter.formatToday();

            //if todays quote is already shown, no need to refresh
            result = !dateToday.equals(datedQuote.date);
        } catch (Exception e) {
            //no-need to show error to user as anyway we are handling exception, so we show normal execution to user
        }

        return result;
    }

    private com.google.firebase.a.a analytics;

    private void initAnalytics() {
        analytics = com.google.firebase.a.a.a(getContext());
    }

    /**
     * Applies theme to UI
     */
    private void applyTheme(View view) {
        try {
            //set content color
            ((AppCompatTextView) view.findViewById(R.id.quote_content)).setTextColor(theme.foregroundColor);

            //set author text color
            ((TextView) view.findViewById(R.id.quote_author)).setTextColor(theme.foregroundColor);

            //set settings text btn color
            ((AppCompatButton) view.findViewById(R.id.settings_button)).setTextColor(theme.foregroundColor);

            //set dismiss text btn color
            ((AppCompatButton) view.findViewById(R.id.dismiss_button)).setTextColor(theme.foregroundColor);
        } catch (Exception e) {
            Log.d("Qod#", "applyTheme: " + e);
            e.printStackTrace();
        }
    }

    private void openAuthorLink(QuoteBody quoteBody) {
        try {
            Log.d(logTag, "openAuthorInfoInBrowser: opening... " + quoteBody.authorInfo);
            // analytics is set in initAnalytics during view creation, before any tap can reach
            // here. Failures, such as no activity handling the URI, are caught.
            analytics.a("tap_author_link", new Bundle());

            Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse(quoteBody.authorInfo));
            getActivity().startActivity(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void updateAuthorInfo(final QuoteBody quote, View rootView) {
        Log.d("Qod#", "updateAuthorInfo: ");
        String author = quote.author;

        if (!TextUtils.isEmpty(author)) {
            // create string like "- Oscar Wilde"
            //<!-- add link functionality to author. underline the text -->
            SpannableString content = new SpannableString("- " + author);
            // Start index 2 skips the "- " prefix, so for "- Oscar Wilde" only "Oscar Wilde" is
            // underlined.
            content.setSpan(new UnderlineSpan(), 2, content.length(), 0);

            AppCompatTextView quoteAuthorView = (AppCompatTextView) rootView.findViewById(R.id.quote_author);
            quoteAuthorView.setText(content);
            quoteAuthorView.setVisibility(View.VISIBLE);

            // The author text is a link only when authorInfo is non-empty; an earlier quote's
            // link is dropped otherwise.
            if (!TextUtils.isEmpty(quote.authorInfo)) {
                // make it clickable, if author info available
                //<!-- when click on author text, and if exists, open authors webpage in browser -->
                quoteAuthorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAuthorLink(quote);
                    }
                });
            } else {
                quoteAuthorView.setOnClickListener(null);
            }
        } else {
            rootView.findViewById(R.id.quote_author).setVisibility(View.GONE);
        }
        //<!-- END: UPDATE AUTHOR INFO -->

        //<!-- SHOW AUTHOR PHOTO/IMAGE -->
        try {
            Log.d("Qod#", "updateAuthorInfo: loading author photo");
            final ImageView photoView = (ImageView) rootView.findViewById(R.id.author_photo);
            String photoUrl = quote.authorPhoto;

            if (TextUtils.isEmpty(photoUrl)) {
                Log.d("Qod#", "updateAuthorInfo: Author photo not set!");
                photoView.setVisibility(View.GONE);
            } else {
                // The view is made visible again here because a second refreshQuote on the same
                // view may follow one that hid it for a quote with no photo.
                photoView.setVisibility(View.VISIBLE);

                Glide
                        .with(getContext())
                        .load(photoUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(photoView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(HomeFragment.this.getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                photoView.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAuthorLink(quote);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("Qod#", "updateAuthorInfo: unable to set author photo");
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate and return the layout
        View rootView = inflater.inflate(R.layout.layout_home_fragment, container, false);

        // The saved quote is shown at once, before any network result, so the screen has content
        // while fetching.
        DatedQuote datedQuote = new QuoteRepository().getPreviousQuote();
        //<!-- show the previously saved quote -->
        refreshQuote(datedQuote, rootView);

        //init firebase analytics
        initAnalytics();

        // This receives the same saved quote, which may be null. In that case isRefreshNeeded
        // returns true.
        if (isRefreshNeeded(datedQuote)) {
            // get quote from cloud, here
            Log.d("Qod#", "onCreateView: Quote refresh needed!");
            fetchQuote(rootView);
        } else {
            Log.d("Qod#", "onCreateView: Quote refresh NOT needed!");
        }

        /**
         * BEGIN OF ONCLICK-LISTENERS
         */
        //<!-- DISMISS button clicked -->
        rootView.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        //<!-- SETTINGS button clicked -->
        rootView.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //<!-- Settings clicked -->
                ((MainActivity) getActivity()).showSettings();
                analytics.a("tap_settings", new Bundle());
            }
        });

        return rootView;
    }

    /**
     * Any exception is swallowed, so fetchQuote proceeds even if cancelling fails.
     */
    final void cancelNotification() {
        try {
            NotificationManager notifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(1001);
        } catch (Exception exp) {
            // just ignore
        }
    }
}
