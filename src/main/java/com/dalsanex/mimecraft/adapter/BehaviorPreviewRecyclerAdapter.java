/*
 * Lists the behaviors stored for one entity file in PreviewBehaviorActivity and lets each one be
 * deleted after a confirmation dialog. The items list is the activity's own objectName, so
 * removals here also change what the activity holds. The context is cast to
 * PreviewBehaviorActivity to reach projectName, folderPath, recyclerView and loadFiles. Deleting
 * the last remaining behavior also deletes the entity file, drops its key from behavePreview.json
 * in the project's local path, and leaves the activity through onBackPressed.
 */
package com.dalsanex.mimecraft.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.PreviewBehaviorActivity;
import com.dalsanex.mimecraft.model.HandlerItem;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONObject;

public class BehaviorPreviewRecyclerAdapter extends RecyclerView.Adapter<BehaviorPreviewRecyclerAdapter.ItemViewHolder> {

    // Context and items
    private Context context;
    private final ArrayList<String> items;
    /**
     * Handlers tracked across one bind pass. Binding row 0 cancels all their pending callbacks and
     * messages and empties the list.
     */
    private final ArrayList<HandlerItem> handlerItems;
    private static final int LAYOUT = R.layout.preview_behavior_row;

    public BehaviorPreviewRecyclerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.handlerItems = new ArrayList<>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_behavior_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        String name = items.get(position);
        // For example, "minecraft:behavior.float" is shown as "behavior float".
        name = name.replace("minecraft:", "").replace("_", " ").replace(".", " ").toLowerCase();
        holder.tVPIRName.setText(name);
        // Row 0 is treated as the start of a fresh bind pass, which is why the tracked handlers
        // are reset here.
        if (position == 0) {
            for (int i = 0; i < handlerItems.size(); i++) {
                handlerItems.get(i).getHandler().removeCallbacksAndMessages(null);
            }
            handlerItems.clear();
        }
        holder.iVIRDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed in is the one captured at bind time, and it is used both for
                // the dialog text and for the deletion.
                showConfirmDialog(items, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iVIRDelete;
        private TextView tVPIRName;


        public ItemViewHolder(View v) {
            super(v);
            tVPIRName = v.findViewById(R.id.tVPIRName);
            iVIRDelete = v.findViewById(R.id.iVIRDelete);
        }
    }

    private void showConfirmDialog(ArrayList<String> items, int position) {
        String name = items.get(position);
        // The name in the dialog is not lowercased, unlike the row label. For example,
        // "minecraft:behavior.float" appears as "behavior float".
        name = name.replace("minecraft:", "").replace(".", " ").replace("_", " ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Confirm !");
        alertDialogBuilder.setMessage("Are you sure you want to delete " + name + " behavior ?");
        // The dialog cannot be dismissed by tapping outside it, so the user must choose Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        try {
                            // The behavior is removed from the stored record first; only
                            // afterwards is the in-memory list shrunk below.
                            Util.removeAddedPreviewBehavior(((PreviewBehaviorActivity) context).projectName, ((PreviewBehaviorActivity) context).folderPath, items.get(position));
                            ((PreviewBehaviorActivity) context).recyclerView.getAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The size is checked before the removal. With more than one entry, a
                        // refresh is enough. With exactly one, this deletion empties the file's
                        // behaviors, so the file and its record key are cleaned up as well.
                        if (items.size() > 1) {
                            // remove(Object) removes the first string equal to this one, so if a
                            // key appears twice, the earliest copy goes.
                            items.remove(items.get(position));
                            ((PreviewBehaviorActivity) context).loadFiles();
                        } else {
                            items.remove(items.get(position));
                            ((PreviewBehaviorActivity) context).loadFiles();
                            // The entity file at folderPath is deleted from storage.
                            File behavFile = new File(((PreviewBehaviorActivity) context).folderPath);
                            if (behavFile.exists()) {
                                behavFile.delete();
                            }
                            JSONObject removeObj = Util.readPreviewBehavior(((PreviewBehaviorActivity) context).projectName);
                            if (removeObj != null) {
                                // The record key is the file's last path component, the same key
                                // used when the list was loaded.
                                removeObj.remove(Util.getLastPathComponent(((PreviewBehaviorActivity) context).folderPath));
                                String previewPath = Util.getLocalPath(((PreviewBehaviorActivity) context).projectName);
                                // The whole preview record is written back, replacing
                                // behavePreview.json with the version that no longer has this
                                // file's key.
                                File fw = new File(previewPath, "behavePreview.json");
                                try (FileWriter writer = new FileWriter(fw)) {
                                    writer.write(removeObj.toString());
                                    writer.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ((PreviewBehaviorActivity) context).onBackPressed();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertD = alertDialogBuilder.create();

        alertD.show();
    }
}
