/*
 * Shows a titled list of string choices. Tapping an item highlights it and reveals the send
 * button, and send dismisses the dialog and reports the chosen string to the listener. Choices and
 * title come from the arguments bundle, which must be present. The key listener consumes back, and
 * the close button dismisses without reporting. Priority is HIGH.
 */
package taxi.gps.client.core.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.R;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.widget.RobotoTextView;

public class ChoiceListDialog extends BaseDialog {

    public static final String ARG_TITLE = "ListDialog__ARG_TITLE";
    public static final String ARG_CHOICES = "ListDialog__ARG_CHOICES";
    public static final String TAG = ChoiceListDialog.class.getSimpleName();
    /**
     * Read at click time, so it may be set any time before send is tapped; it is not kept in the
     * arguments, so an instance rebuilt from its arguments starts with none.
     */
    private OnChoiceSelectListener mListener;

    public ChoiceListDialog(){
        super();
        setPrioritet(Prioritet.HIGH);
    }

    public void setOnChoiceSelectListener(OnChoiceSelectListener listener){
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = View.inflate(getActivity(), R.layout.dialog_choice_list, null);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.list_dialog_title);
        ListView list = (ListView) view.findViewById(R.id.list_dialog_listview);

        // getArguments must not be null here, because it is dereferenced directly below.
        Bundle args = getArguments();

        // Choices are copied into a list owned by the dialog; a null or empty list leaves it
        // empty, so no item can be chosen and send never appears.
        final List<String> choices = new ArrayList<>();
        List<String> cs = args.getStringArrayList(ARG_CHOICES);
        if(!CollectionUtil.isEmpty(cs)) {
            choices.addAll(cs);
        }

        final MyAdapter adapter = new MyAdapter(choices, getActivity());
        list.setAdapter(adapter);
        list.setDividerHeight(0);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View root, int position, long id) {
                // Selection is by text, not position; the adapter then redraws every row so the
                // new choice takes the highlight colour and the previous one loses it.
                adapter.setSelectedText(choices.get(position));
                view.findViewById(R.id.list_dialog_send).setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });

        String t = args.getString(ARG_TITLE);
        if(TextUtils.isEmpty(t)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(t);
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key, so back never closes this dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        view.findViewById(R.id.list_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.list_dialog_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String choice = adapter.getSelectedText();
                // Send does nothing until an item is chosen; after that it dismisses first and
                // then reports the choice.
                if(!TextUtils.isEmpty(choice)) {
                    dismissAllowingStateLoss();
                    if(null != mListener) {
                        mListener.onChoiceSelected(choice);
                    }
                }
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Row views are inflated fresh on each getView call rather than reused from convertView, and
     * the root of item_choice must be a RobotoTextView for the cast.
     */
    private static class MyAdapter extends BaseAdapter {

        private final List<String> choices;
        private final Context context;
        private String selectedText;

        public MyAdapter(List<String> choices, Context context) {
            this.choices = choices;
            this.context = context;
        }

        public void setSelectedText(String selectedText) {
            this.selectedText = selectedText;
        }

        public String getSelectedText(){
            return selectedText;
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            return choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_choice, null);
            RobotoTextView text = (RobotoTextView) item;
            final String choice = choices.get(position);
            text.setText(choice);
            // Equal strings match, so duplicate choices are highlighted together; with no
            // selection every row uses the secondary text colour.
            if(TextUtils.isEmpty(selectedText) || !selectedText.equals(choice)) {
                text.setTextColor(text.getResources().getColor(R.color.text_secondary));
            } else {
                text.setTextColor(text.getResources().getColor(R.color.main_color_blue));
            }
            return item;
        }
    }

    public interface OnChoiceSelectListener {
        public void onChoiceSelected(String choice);
    }
}
