/*
 * Lists behavior keys for BehaveActivity. Each row shows a readable name, a lowercased description
 * and a button that adds the behavior to, or removes it from, the project's preview record for the
 * current file. The context must be a BehaveActivity, because its jsonObject, projectName and
 * folderPath fields are read directly. Each bind rereads the preview record through Util, so the
 * button reflects what is stored at that moment. Calling notifyItemChanged after a tap binds the
 * row again, which flips the button.
 */
package com.dalsanex.mimecraft.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.BehaveActivity;
import com.dalsanex.mimecraft.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaveRecyclerAdapter extends RecyclerView.Adapter<BehaveRecyclerAdapter.ItemViewHolder> {

    // Context and items
    private Context context;
    private final List<String> items;
    private static final int LAYOUT = R.layout.behave_row;


    /**
     * context must be a BehaveActivity; every bind and click casts it to that type.
     */
    public BehaveRecyclerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.behave_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final String behavior = items.get(position);
        String description = null;
        try {
            // The description is the string form of whatever BehaveActivity.jsonObject holds for
            // the key. If the key is missing, the exception is caught and description stays null,
            // so the row shows empty text.
            description = String.valueOf(((BehaveActivity) context).jsonObject.get(behavior));
            description = description.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.textDescription.setText(description);
        // The preview record is read from storage once per bind, meaning once for every row that
        // comes on screen.
        JSONObject jobj = Util.readPreviewBehavior(((BehaveActivity) context).projectName);
        JSONArray jarray = null;
        try {
            jarray = jobj.getJSONArray(Util.getLastPathComponent(((BehaveActivity) context).folderPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> list = new ArrayList<>();
        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                try {
                    list.add(jarray.getString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // If the behavior is not yet recorded for this file, the row shows the Add image and a tap
        // adds it. Otherwise it shows the Delete image and a tap removes it.
        if (!list.contains(behavior)) {
            Bitmap bitmap = Util.getBitmapFromAsset(context, "AddBtn.png");
            holder.addBtn.setImageBitmap(bitmap);
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is looked up again from items at the position captured when this row
                    // was bound.
                    String data = items.get(position);
                    Util.addPreviewBehavior(((BehaveActivity) context).projectName, ((BehaveActivity) context).folderPath, data, context);
                    notifyItemChanged(position);
                }
            });
        } else {
            Bitmap bitmap = Util.getBitmapFromAsset(context, "DeleteBtn.png");
            holder.addBtn.setImageBitmap(bitmap);
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String data = items.get(position);
                    Util.removeAddedPreviewBehavior(((BehaveActivity) context).projectName, ((BehaveActivity) context).folderPath, data);
                    notifyItemChanged(position);
                }
            });
        }
        // For example, "minecraft:behavior.melee_attack" is shown as "behavior melee attack".
        String text = behavior.replace("minecraft:", "").replace("_", " ").replace(".", " ");
        text = text.toLowerCase();
        holder.behaviorName.setText(text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView behaviorName;
        private final TextView textDescription;
        private final ImageButton addBtn;

        public ItemViewHolder(View v) {
            super(v);
            behaviorName = v.findViewById(R.id.behaviorName);
            textDescription = v.findViewById(R.id.description);
            addBtn = v.findViewById(R.id.addButton);
        }
    }
}
