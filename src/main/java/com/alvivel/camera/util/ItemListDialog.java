/*
 * Shows a dialog with an optional title and a list of strings; tapping a row reports the choice to
 * a listener and closes the dialog. The constructor only stores its arguments. onCreate builds the
 * views and the adapter from them, and onItemClick reads the tapped text back from that adapter.
 */
package com.alvivel.camera.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.camera.R;

public class ItemListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context context;
    private String[] items;
    private String title;

    private ListView listView;
    private TextView titleView;
    private ArrayAdapter<String> adapter;

    /**
     * Passed back unchanged with each choice, so one listener can tell several dialogs apart.
     */
    private int requestCode;
    private ItemListDialog.ItemChosenListener listener;

    public ItemListDialog(Context context, String[] items, String title, int requestCode,
            ItemListDialog.ItemChosenListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.items = items;
        this.title = title;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog);
        setCanceledOnTouchOutside(true);

        titleView = (TextView) findViewById(R.id.tvItemDialogTitle);
        listView = (ListView) findViewById(R.id.lvItemDialog);

        // The title is hidden when it is null or empty. A title of only spaces stays visible but
        // shows as empty text after the trim.
        titleView.setVisibility(hasText(title) ? View.VISIBLE : View.GONE);
        titleView.setText(title == null ? "" : title.trim());

        adapter = new ArrayAdapter<String>(context, R.layout.item_dialog_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (listener != null) {
            // The item is null only if onCreate has not yet built the adapter.
            String item = adapter == null ? null : adapter.getItem(pos);
            listener.onItemChosen(requestCode, pos, item);
        }

        // Dismisses after every tap, whether or not a listener is set.
        this.dismiss();
    }

    private boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    public interface ItemChosenListener {
        /**
         * requestCode is the constructor value, index is the tapped row, and item is that row's text.
         */
        void onItemChosen(int requestCode, int index, String item);
    }
}
