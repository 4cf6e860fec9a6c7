/*
 * Shows a project's entity files in ItemActivity, one row per file, with its name, an icon from
 * the bundled "mob Images" assets, and a green dot for files that already have an entry in the
 * project's preview record. The context must be an ItemActivity. Its jsonObject maps a file's base
 * name to an image file name, and its projectId, projectName and selectedPos are read or set here.
 * Tapping a row opens BehaveActivity with the project and the file's absolute path, and records
 * the tapped position in selectedPos.
 */
package com.dalsanex.mimecraft.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.BehaveActivity;
import com.dalsanex.mimecraft.activity.ItemActivity;
import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.model.HandlerItem;
import com.dalsanex.mimecraft.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ItemRecyclerAdapter extends RecyclerView.Adapter<ItemRecyclerAdapter.ItemViewHolder> {

    // Context and items
    private Context context;
    private final List<FileDir> items;
    private ArrayList<HandlerItem> handlerItems;
    private static final int LAYOUT = R.layout.item_row;


    public ItemRecyclerAdapter(Context context, List<FileDir> items) {
        this.context = context;
        this.items = items;
        this.handlerItems = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        // Every file name must contain a dot; otherwise lastIndexOf returns -1 and substring(0,
        // -1) throws. For example, "cow.json" gives the base name "cow".
        int endIndex = items.get(position).getName().lastIndexOf(".");
        String name = items.get(position).getName().substring(0, endIndex);
        String mobName = "";
        try {
            // If the base name has no image entry, mobName stays "" and the asset path becomes
            // just "mob Images/".
            mobName = String.valueOf(((ItemActivity) context).jsonObject.get(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        name = name.replace("_", " ");
        holder.tVIRName.setText(name);
        Bitmap bitmap = null;
        String mobPath = "mob Images/" + mobName;
        // TGA images are decoded by a separate Util method; any other extension is loaded as an
        // ordinary asset bitmap.
        if (mobPath.endsWith(".tga")) {
            bitmap = Util.getBitmapOfTGAFromAssets(context, mobPath);
        } else {
            bitmap = Util.getBitmapFromAsset(context, mobPath);
        }
        holder.iVIRIcon.setImageBitmap(bitmap);
        // The record is read from storage on every bind, and its keys are gathered into a list for
        // the membership test below.
        JSONObject jobj = Util.readPreviewBehavior(((ItemActivity) context).projectName);
        ArrayList<String> nameList = new ArrayList<>();
        if (jobj != null) {
            Iterator<String> keys = jobj.keys();
            while (keys.hasNext()) {
                nameList.add(keys.next());
            }
        }
        // The comparison uses the full file name with its extension (for example "cow.json"),
        // which is the form PreviewBehaviorActivity uses as the record key.
        if (!nameList.contains(items.get(position).getName())) {
            holder.greendot.setVisibility(View.GONE);
        } else {
            holder.greendot.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BehaveActivity.class);
                intent.putExtra("project_id", ((ItemActivity) context).projectId);
                intent.putExtra("project_name", ((ItemActivity) context).projectName);
                intent.putExtra("folder_path", items.get(position).getAbsolutePath());
                context.startActivity(intent);
                ((ItemActivity) context).selectedPos = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iVIRIcon;
        private TextView tVIRName;
        private ImageView greendot;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tVIRName = itemView.findViewById(R.id.tVIRName);
            iVIRIcon = itemView.findViewById(R.id.iVIRIcon);
            greendot = itemView.findViewById(R.id.greenDot);
        }
    }
}
