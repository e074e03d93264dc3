/*
 * One page of the permission flow, showing a title, explanation text and a button for a single
 * permission identified by index. onAttach takes the host activity as PermissionInterface, and a
 * button click reports the index back so the host can request that permission. The values live
 * both in fields and in the arguments Bundle. onCreate restores them from the Bundle when the
 * system recreates the fragment, and setEnable updates both so they stay in step.
 */
package comm.exadoubletap.exascreenonoff.adminpermission;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import comm.exadoubletap.exascreenonoff.R;

public class PermissionFragment extends Fragment {
    String title,text,string = "Warning! Double tap to screen on may drain your battery bacause this is an overlay lock screen.";
    TextView textView,titleView,note;
    MaterialButton button;
    Context context;
    Activity activity;
    /**
     * Position of this permission, passed back unchanged in onPermissionClicked.
     */
    public int index;
    PermissionInterface callback;
    /**
     * True while the permission is still missing; false shows a disabled button labelled as
     * granted.
     */
    boolean enabled;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PermissionInterface) {
            callback = (PermissionInterface) context;
        }
    }

    public static PermissionFragment getInstance(String title, String text, int index, boolean enabled) {
        PermissionFragment fragment = new PermissionFragment();
        // Kept as arguments too, so that a fragment the system rebuilds gets its data back.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("text", text);
        data.putInt("index", index);
        data.putBoolean("enabled", enabled);
        fragment.setArguments(data);
        // The fields are filled as well so the new instance holds its data before onCreate runs.
        fragment.setData(title,text,index,enabled);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Re-reading the arguments is what restores the data when the system rebuilds the fragment
        // through its no-argument constructor and getInstance never runs.
        setData(data.getString("title"), data.getString("text"), data.getInt("index"), data.getBoolean("enabled"));
    }

    private void setData(String title,String text,int index, boolean enabled){
        this.title = title;
        this.text = text;
        this.index = index;
        this.enabled = enabled;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        textView = view.findViewById(R.id.textView);
        titleView = view.findViewById(R.id.titleView);
        button = view.findViewById(R.id.button);
        note = view.findViewById(R.id.note);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();
        titleView.setText(title);
        textView.setText(text);
        // Example: getInstance("Overlay", text, 0, false) gives a disabled button reading
        // "Permission Granted!".
        button.setEnabled(enabled);
        if(!enabled)
            button.setText("Permission Granted!");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time because setEnable can change the flag after the
                // listener is attached.
                if(enabled) {
                    callback.onPermissionClicked(index);
                }
            }
        });

    }

    /**
     * Writes the arguments too, so a recreated fragment keeps the granted state; it needs the view
     * to exist, since button is assigned only in onCreateView.
     */
    public void setEnable(boolean enabled){
        this.enabled = enabled;
        getArguments().putBoolean("enabled", enabled);
        button.setEnabled(enabled);
        if(!enabled)
            button.setText("Permission Granted!");
    }

}
