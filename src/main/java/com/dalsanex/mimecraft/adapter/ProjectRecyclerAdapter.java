/*
 * Lists saved projects with their name, created and modified dates and pack icon; the context is
 * always cast to MainActivity. One PopupWindow, built once in the constructor, serves every row:
 * each tap on a row's info button shows it and rebinds its options (email, preview, export, info,
 * share, edit, rename, delete) to that row's position. Email and export zip the project folder to
 * the external storage root and rename the archive to .mcpack; share sends the plain .zip; each
 * passes the file through a FileProvider content URI. Delete removes a metadata file, saves the
 * remaining list as JSON in the "projects" shared preference and asks MainActivity to reload.
 */
package com.dalsanex.mimecraft.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.EditPackActivity;
import com.dalsanex.mimecraft.activity.ItemActivity;
import com.dalsanex.mimecraft.activity.MainActivity;
import com.dalsanex.mimecraft.activity.PreviewActivity;
import com.dalsanex.mimecraft.dialog.InfoDialog;
import com.dalsanex.mimecraft.model.Project;
import com.dalsanex.mimecraft.util.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProjectRecyclerAdapter extends RecyclerView.Adapter<ProjectRecyclerAdapter.ItemViewHolder> {

    /**
     * A single popup for all rows; its listeners are replaced each time it opens, so they always
     * act on the row whose info button was tapped last.
     */
    private PopupWindow popupWindow;
    private static final int LAYOUT = R.layout.recycler_activity_main;
    private final ArrayList<Project> items;
    private Context context;

    public ProjectRecyclerAdapter(Context context, ArrayList<Project> items) {
        this.context = context;
        this.items = items;

        // Inflates the popup content once, with no parent, since the window itself hosts it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_up, null);
        popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // platform versions; the empty BitmapDrawable supplies one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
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

        String projectName = items.get(position).getName();
        // Uses the project's own pack_icon.png when it exists, otherwise the icon from the Vanilla
        // folder on external storage.
        File file = new File(Util.getLocalPath(projectName) + "/pack_icon.png");
        if (!file.exists()) {
            file = new File(Util.getSdCardPath() + "Vanilla/pack_icon.png");
        }

        final String filePath = file.getAbsolutePath();
        // Swaps the icon file name for "entities" to point at the sibling folder, e.g.
        // ".../Proj/pack_icon.png" becomes ".../Proj/entities".
        String tempPath = Util.getLastPathComponent(filePath);
        String newPath = filePath.replace(tempPath, "entities");
        File entityPathFile = new File(newPath);

        // This pattern is used both to format the folder time and to parse the stored date, so the
        // two compare at one-second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
        String modifiedDateStr = items.get(position).getModifiedDate();
        // File.lastModified returns 0 for a missing folder, which formats as the 1970 epoch and so
        // loses to any stored date.
        String fileModifiedDate = sdf.format(entityPathFile.lastModified());

        try {
            Date fileModifiedDateObj = sdf.parse(fileModifiedDate);
            Date dateObj = sdf.parse(modifiedDateStr);
            // Keeps the later of the stored date and the entities folder's time. Only the
            // in-memory model changes. A parse failure is logged and leaves the stored date as it
            // was.
            if (dateObj.after(fileModifiedDateObj)) {
                items.get(position).setModifiedDate(modifiedDateStr);
            } else {
                items.get(position).setModifiedDate(fileModifiedDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.tVMRProjectName.setText(projectName);

        // Shows only the day part, e.g. "Mar 04, 2020 10:15:00" becomes "Mar 04, 2020".
        String createdDate = Util.changeDateFormat(items.get(position).getCreatedDate(), "MMM dd, yyyy HH:mm:ss", "MMM dd, yyyy");
        viewHolder.tVMRCretedDate.setText(createdDate);

        String modifiedDate = Util.changeDateFormat(items.get(position).getModifiedDate(), "MMM dd, yyyy HH:mm:ss", "MMM dd, yyyy");
        viewHolder.tVMRModifiedDate.setText(modifiedDate);

        // NO_CACHE makes Picasso read the file again on every bind, so an edited icon is not shown
        // from a stale memory cache.
        Picasso.with(context).load(file).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.iVMRIcon);
        viewHolder.iVMRIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).editImage(Util.getLocalPath(items.get(position).getName()) + "pack_icon.png");
            }
        });


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the project at its root, so folder_path is passed as an empty string.
                Intent intent = new Intent(context, ItemActivity.class);
                intent.putExtra("project_name", items.get(position).getName());
                intent.putExtra("project_id", items.get(position).getId());
                intent.putExtra("folder_path", "");
                context.startActivity(intent);
            }
        });

        viewHolder.iVRAMInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showAsDropDown with a gravity argument exists only from KitKat on; earlier
                // versions place the popup at a fixed offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    popupWindow.showAsDropDown(view, 0, 0, Gravity.CENTER_HORIZONTAL);
                } else {
                    popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 10, 10);
                }

                popupWindow.getContentView().findViewById(R.id.llPUEmail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // The archive goes to the external storage root and is named after the
                        // project, so it overwrites any earlier export of the same project.
                        String file = Environment.getExternalStorageDirectory().getPath() + "/" + items.get(position).getName() + ".zip";
                        String src = Util.getLocalPath(items.get(position).getName());
                        Util.zipFileAtPath(src, file);

                        // Renames the archive to the .mcpack extension, e.g. "Pack.zip" becomes
                        // "Pack.mcpack".
                        String path = file.replace(".zip", ".mcpack");
                        File oldFile = new File(file);
                        File newFile = new File(path);
                        oldFile.renameTo(newFile);

                        // The authority must match the FileProvider declared in the app manifest,
                        // here the package name plus ".provider".
                        Uri attachment = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile);

                        // The chain ends by pinning the intent to a single mail app package, so no
                        // chooser appears.
                        Intent intent = ShareCompat.IntentBuilder.from((MainActivity) context)
                                .setSubject("Share zip doc")
                                .setText("How To Use Pack :- \n\n" +
                                        "1. Click on the Texture pack you want to open (e-mail attachment).\n\n" +
                                        "2. Your device will prompt you to open the file with Minecraft.\n\n" +
                                        "3. Click Copy to Minecraft PE. This will launch Minecraft with your selected file. \n\n" +
                                        "If you're opening a .McPack, a pop-up notification will alert you that you've successfully imported the pack. Depending on the pack type, this will then be available when editing worlds in Resource Pack.\n")
                                .setType("application/zip")
                                .setStream(attachment)
                                .getIntent()
                                .setPackage("com.google.android.gm");

                        // The grant flags let the receiving app open the content URI for the
                        // duration of that activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.startActivity(intent);
                    }
                });

                popupWindow.getContentView().findViewById(R.id.llPUPreview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // Works out the same entities folder path as onBindViewHolder, from the
                        // captured icon path.
                        String tempPath = Util.getLastPathComponent(filePath);
                        String newPath = filePath.replace(tempPath, "entities");
                        Intent intent = new Intent(context, PreviewActivity.class);
                        intent.putExtra("project_name", items.get(position).getName());
                        intent.putExtra("project_id", items.get(position).getId());
                        intent.putExtra("folder_path", newPath);
                        context.startActivity(intent);
                    }
                });

                popupWindow.getContentView().findViewById(R.id.llPUExport).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        String file = Environment.getExternalStorageDirectory().getPath() + "/" + items.get(position).getName() + ".zip";
                        String src = Util.getLocalPath(items.get(position).getName());

                        Util.zipFileAtPath(src, file);

                        String path = file.replace(".zip", ".mcpack");
                        File oldFile = new File(file);
                        File newFile = new File(path);
                        oldFile.renameTo(newFile);
                        System.out.println(newFile.exists());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Content URI for the renamed .mcpack file, paired with a custom type so
                        // the chooser lists apps that handle it.
                        Uri attachment = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(path));
                        intent.setDataAndType(attachment, "*/mcpack");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent openIn = Intent.createChooser(intent, "Open With");
                        context.startActivity(openIn);
                    }
                });

                popupWindow.getContentView().findViewById(R.id.llPUInfo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // The dialog is shown first and then filled in for this project by name.
                        InfoDialog infoDialog = new InfoDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                        infoDialog.show();
                        infoDialog.edit(items.get(position).getName());
                    }
                });
                popupWindow.getContentView().findViewById(R.id.llPUShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        // Unlike email and export, share sends the plain .zip without renaming it
                        // and lets the user pick the target in a chooser.
                        String file = Environment.getExternalStorageDirectory().getPath() + "/" + items.get(position).getName() + ".zip";
                        String src = Util.getLocalPath(items.get(position).getName());
                        Util.zipFileAtPath(src, file);
                        Uri attachment = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(file));

                        Intent intent = ShareCompat.IntentBuilder.from((MainActivity) context)
                                .setText("Share zip doc")
                                .setType("application/zip")
                                .setStream(attachment)
                                .setChooserTitle("Share with")
                                .createChooserIntent();

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.startActivity(intent);
                    }
                });
                popupWindow.getContentView().findViewById(R.id.llPUEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        Intent intent = new Intent(context, EditPackActivity.class);
                        intent.putExtra("project_name", items.get(position).getName());
                        intent.putExtra("project_id", items.get(position).getId());
                        // Passes the resolved icon path, which may be the Vanilla fallback, as
                        // folder_path.
                        intent.putExtra("folder_path", filePath);
                        context.startActivity(intent);
                    }
                });

                // Renaming is handed to MainActivity's name dialog, which gets the row position.
                popupWindow.getContentView().findViewById(R.id.llPURename).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        ((MainActivity) context).projectNameDialog.show();
                        ((MainActivity) context).projectNameDialog.rename(position);
                    }
                });

                popupWindow.getContentView().findViewById(R.id.llPUDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();

                        showConfirmDialog(items, position);
                    }
                });

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binds can reuse them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tVMRProjectName, tVMRCretedDate, tVMRModifiedDate;
        private final ImageView iVMRIcon, iVRAMInfo;

        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tVMRProjectName = itemLayoutView.findViewById(R.id.tVMRProjectName);
            tVMRCretedDate = itemLayoutView.findViewById(R.id.tVMRCretedDate);
            tVMRModifiedDate = itemLayoutView.findViewById(R.id.tVMRModifiedDate);
            iVMRIcon = itemLayoutView.findViewById(R.id.iVMRIcon);
            iVRAMInfo = itemLayoutView.findViewById(R.id.iVRAMInfo);
        }
    }

    /**
     * Asks before deleting the project at position; "No" only closes the dialog.
     */
    private void showConfirmDialog(final ArrayList<Project> items, final int position) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Confirm !");
        alertDialog.setMessage("Are you sure you want to delete " + items.get(position).getName() + " ?");
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String path = Util.getLocalPath(items.get(position).getName());
                File f = new File(path + "behavePreview.json");
                File json = new File(path + "Discription.json");
                // Only one file is removed per confirmation: behavePreview.json when it exists,
                // otherwise Discription.json.
                if (f.exists()) {
                    f.delete();
                } else if (json.exists()) {
                    json.delete();
                }
                // Util.deleteProject returns the list without the project. It is saved with Gson
                // under "projects" using commit, which writes synchronously, so loadProject reads
                // the updated value.
                ArrayList<Project> newItems = Util.deleteProject(items, position);
                ((MainActivity) context).sharedPreferences.edit().putString("projects", new Gson().toJson(newItems, new TypeToken<ArrayList<Project>>() {
                }.getType())).commit();
                ((MainActivity) context).loadProject();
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
