/*
 * Shows one page of help: an image, an HTML-formatted title and an HTML-formatted body, all picked
 * by the same page index from three resource arrays. The index comes from the arguments bundle
 * that newInstance fills under the key "help_page". onCreate reads it before onCreateView uses it,
 * and it stays 0 when there are no arguments. The left arrow is hidden on page 0 and the right
 * arrow on page 1, and the three arrays need an entry at every page index used.
 */
package com.jalnerio.frederic.flightrecorderproject.fragment;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnerio.frederic.flightrecorderproject.R;

public class HelperFragment extends Fragment {

    // The help page to display
    int page = 0;

    // The images and text grab from res
    private TypedArray helpImages = null;
    private String[] helpTitles;
    private String[] helpBodies;

    // The widget
    ImageView modeImageView;
    private TextView textViewTitle;
    private TextView textViewBody;
    ImageView imageViewLeft;
    ImageView imageViewRight;
    public final static int MAX_PAGE = 2;

    public HelperFragment() {
    }

    /**
     * Life Cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments survive recreation of the fragment by the system, which is why the page
        // travels through them and not through the empty constructor.
        Bundle args = getArguments();
        if (args != null) {
            page = args.getInt("help_page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_helper, container, false);

        modeImageView = (ImageView) rootView.findViewById(R.id.flightModeImage);

        textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        textViewBody = (TextView) rootView.findViewById(R.id.textViewBody);
        imageViewLeft = (ImageView) rootView.findViewById(R.id.imageViewLeft);
        imageViewRight = (ImageView) rootView.findViewById(R.id.imageViewRight);

        if (page==0)
            imageViewLeft.setVisibility(View.INVISIBLE);

        if (page==1)
            imageViewRight.setVisibility(View.INVISIBLE);

        helpImages = getResources().obtainTypedArray(R.array.help_image);
        helpTitles = getResources().getStringArray(R.array.help_title);
        helpBodies = getResources().getStringArray(R.array.help_body);

        // Display the image, title and body of the page
        modeImageView.setImageResource(helpImages.getResourceId(page, -1));
        // The typed array is recycled as soon as the one resource id is read, so it must not be
        // used after this line.
        helpImages.recycle();

        Spanned htmlTitle;
        // Html.fromHtml turns the markup in the string resource into styled text; for example,
        // bold tags render as bold.
        htmlTitle = Html.fromHtml(helpTitles[page]);
        textViewTitle.setText(htmlTitle);


        Spanned htmlBody;
        htmlBody = Html.fromHtml(helpBodies[page]);
        textViewBody.setText(htmlBody);


        return rootView;
    }

    public static HelperFragment newInstance(int page) {
        HelperFragment fragment = new HelperFragment();
        Bundle args = new Bundle();
        args.putInt("help_page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
