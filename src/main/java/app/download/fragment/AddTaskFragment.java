package app.download.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridatra.download.R;

import app.fragment.BaseDownloadFragment;
import app.util.MagnetLinkHandler;

/**
 * Manual new-task page: takes a link as AddLinkPopup does and hands it to the same handler.
 */
public class AddTaskFragment extends BaseDownloadFragment {
    public EditText linkEditText;
    public String url = "";

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_task, container, false);
        linkEditText = root.findViewById(R.id.link_edt);
        // The box is read when the button is clicked, so any edits made after setUrl are what gets
        // handled.
        root.findViewById(R.id.down_btn).setOnClickListener(v ->
                MagnetLinkHandler.handleLink(getActivity(), linkEditText.getText().toString()));
        // A link given to setUrl before the view existed is put into the box here.
        if (!TextUtils.isEmpty(url)) setUrl(url);
        return root;
    }

    /** Fills the link box; before the view exists the link is kept for createView. */
    public void setUrl(String url) {
        this.url = url;
        if (linkEditText != null) {
            linkEditText.setText(url);
            // Moves the cursor to the end of the link.
            linkEditText.setSelection(linkEditText.getText().length());
        }
    }
}
