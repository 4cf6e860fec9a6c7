/*
 * Shows a project's preview JSON files as rows with their path, a display name taken from the file
 * name, and an icon read from the app assets. The icon file name comes from a name-to-image map
 * held by the hosting activity, and the context is always cast to PreviewActivity, so the adapter
 * only works inside that screen. Tapping a row opens PreviewBehaviorActivity for that file. The
 * delete button asks for confirmation, deletes the file, rewrites or removes the project's
 * behavePreview.json, drops the row from the shared list and has the activity reload.
 */
package com.dalsanex.mimecraft.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.PreviewActivity;
import com.dalsanex.mimecraft.activity.PreviewBehaviorActivity;
import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.model.HandlerItem;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PreviewRecyclerAdapter extends RecyclerView.Adapter<PreviewRecyclerAdapter.ItemViewHolder> {

    private static final int LAYOUT = R.layout.preview_item_row;
    /**
     * List shared with the caller; a confirmed delete removes entries from it directly before the
     * activity reloads.
     */
    private final ArrayList<FileDir> items;
    private Context context;
    /**
     * Overwritten on every bind, so it only ever holds the name of the row bound most recently.
     */
    private String name;
    /**
     * Handlers whose pending callbacks and messages are cancelled, and the list emptied, each time
     * row 0 is bound.
     */
    private final ArrayList<HandlerItem> handlerItems;

    public PreviewRecyclerAdapter(Context context, ArrayList<FileDir> items) {
        this.context = context;
        this.items = items;
        handlerItems = new ArrayList<>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Create a new View
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LAYOUT, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {

        viewHolder.tVPIRPath.setText(items.get(position).getAbsolutePath());
        // The file name must contain a dot: with none, lastIndexOf gives -1 and substring throws.
        // For example, "Iron_Golem.json" becomes "Iron_Golem".
        int pos = items.get(position).getName().lastIndexOf(".");
        name = items.get(position).getName().substring(0, pos);
        String icon = "";

        try {
            // The lookup uses the underscore form before it is turned into spaces. A missing key
            // throws, is logged, and leaves icon empty, so the path becomes just "mob Images/".
            icon = String.valueOf(((PreviewActivity) context).jsonObject.get(name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        name = name.replace("_", " ");
        JSONObject jsonObject = Util.readPreviewBehavior(((PreviewActivity) context).projectName);
        ArrayList<String> arrayList = new ArrayList<>();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        viewHolder.tVPIRName.setText(name);
        // The icon path is relative to the assets folder, inside its "mob Images" directory.
        icon = "mob Images/" + icon;

        Bitmap bitmap;
        // TGA images go through a separate decoder; every other extension uses the generic asset
        // loader.
        if (icon.endsWith(".tga")) {
            bitmap = Util.getBitmapOfTGAFromAssets(context, icon);
        } else {
            bitmap = Util.getBitmapFromAsset(context, icon);
        }

        viewHolder.iVIRIcon.setImageBitmap(bitmap);

        // Binding row 0 marks a fresh pass over the list, so handlers from the previous pass are
        // stopped here.
        if (position == 0) {
            for (int i = 0; i < handlerItems.size(); i++) {
                handlerItems.get(i).getHandler().removeCallbacksAndMessages(null);
            }
            handlerItems.clear();
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewBehaviorActivity.class);
                intent.putExtra("project_name", ((PreviewActivity) context).projectName);
                // The extra named folder_path carries this file's own absolute path.
                intent.putExtra("folder_path", items.get(position).getAbsolutePath());
                context.startActivity(intent);
            }
        });

        viewHolder.iVIRDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(items, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tVPIRName, tVPIRPath;
        private final ImageView iVIRIcon, iVIRDelete;

        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tVPIRName = itemLayoutView.findViewById(R.id.tVPIRName);
            tVPIRPath = itemLayoutView.findViewById(R.id.tVPIRPath);
            iVIRIcon = itemLayoutView.findViewById(R.id.iVIRIcon);
            iVIRDelete = itemLayoutView.findViewById(R.id.iVIRDelete);
        }
    }

    private void showConfirmDialog(final ArrayList<FileDir> items, final int position) {

        // Builds the label by dropping ".json" and turning underscores into spaces, e.g.
        // "Iron_Golem.json" becomes "Iron Golem".
        String name = items.get(position).getName().replace(".json", "").replace("_", " ");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Confirm !");
        alertDialog.setMessage("Are you sure you want to delete " + name + " file ?");
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // If the behavior map cannot be read (null), nothing is deleted and the dialog
                // simply closes.
                JSONObject jsonObject = Util.readPreviewBehavior(((PreviewActivity) context).projectName);
                if (jsonObject != null) {
                    // The key removed is the full file name with its extension, unlike the icon
                    // lookup, which used the name without it.
                    jsonObject.remove(items.get(position).getName());
                    File file = new File(items.get(position).getAbsolutePath());
                    if (file.exists())
                        file.delete();


                    // Fewer than two items means the row being deleted is the last one, so
                    // behavePreview.json is deleted outright instead of being rewritten with an
                    // empty map.
                    if (items.size() < 2) {
                        String path = Util.getLocalPath(((PreviewActivity) context).projectName);
                        File f = new File(path + "behavePreview.json");
                        if (f.exists())
                            f.delete();
                    } else {
                        String path = Util.getLocalPath(((PreviewActivity) context).projectName);
                        File f = new File(path + "behavePreview.json");
                        // Try-with-resources closes the writer. A failed write only logs and shows
                        // a toast; the row is still removed below.
                        try (FileWriter writer = new FileWriter(f)) {
                            writer.write(jsonObject.toString());
                            writer.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "The preview list could not be saved", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The row leaves the shared list only after the files are handled, and then
                    // loadFiles refreshes the screen.
                    items.remove(items.get(position));
                    ((PreviewActivity) context).loadFiles();
                }
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
