/*
 * Shows a properties dialog for one or more file items. setItems stores the directory and items
 * and picks the title, and onCreateDialog then branches. A single item gets its type, date,
 * permissions, hidden flag, path, icon and size, plus resolution or duration for media-library
 * entries. Several items get only a total size and a file and folder count. Counts come from a
 * FileCounter whose listener writes into the shared sizeText and contentsText views. The directory
 * is acquired before each fill and released after it.
 */
package com.zaldenex.filemanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.file.FileCounter;
import com.zaldenex.filemanager.file.FileCounter.CountListener;
import com.zaldenex.filemanager.file.FileCounter.CountResult;
import com.zaldenex.filemanager.file.FileDirectory;
import com.zaldenex.filemanager.file.FileItem;
import com.zaldenex.filemanager.file.FileSizeFormatter;
import com.zaldenex.filemanager.file.MediaFileItem;
import com.zaldenex.filemanager.icon.FileIconLoader;
import com.zaldenex.filemanager.util.DisplayUtils;
import com.fenvoLio.fileManagerPro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilePropertiesDialog extends BaseDialog {

    private FileItem item;
    private String title;
    private List<FileItem> items;
    /**
     * True only when exactly one item was given. item is set only in that case, and the
     * single-item helpers read it.
     */
    private boolean singleItem;
    private FileDirectory directory;
    /**
     * Application context, taken in onCreateDialog. It is used for resource strings and the dp
     * conversion.
     */
    private Context context;

    private TextView sizeText;
    private TextView contentsText;

    private View dialogView;

    /**
     * Must be called before onCreateDialog, which reads title, singleItem and items. items must be
     * non-null because size() is called here. An empty list takes the multi-item branch with a
     * count of 0 in the title.
     */
    public void setItems(Context context, FileDirectory directory, List<FileItem> items) {
        this.directory = directory;
        this.items = items;
        this.singleItem = items.size() == 1;
        if (singleItem) {
            item = this.items.get(0);
            title = item.getName();
        } else {
            // The quantity string is chosen by the count, which is also the format argument. For
            // example, 3 items gives the plural form filled with 3.
            title = context.getResources().getQuantityString(
                    R.plurals.num_items_plurals, items.size(), items.size());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog() {
        context = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_file_properties, null);
        sizeText = (TextView) dialogView.findViewById(R.id.file_size);
        contentsText = (TextView) dialogView.findViewById(R.id.file_contents);
        AlertDialog dialog = builder
                .setView(dialogView)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .create();

        dialog.setCanceledOnTouchOutside(true);

        if (singleItem) {
            // A placeholder icon is set before showFileDetails, which replaces it with the item's
            // own icon.
            dialog.setIcon(R.drawable.transparent); // single
            showFileDetails(dialog);
        } else {
            loadFolderInfo(dialog);
        }
        return dialog;
    }

    private int getFileTypeResId() {
        int filetype = (item.isDirectory()) ? R.string.filetype_folder : R.string.filetype_file;
        return filetype;
    }

    /**
     * Appends the read label and the write label, each followed by a space, for the permissions
     * the item reports. Readable and writable gives both with a trailing space; neither gives an
     * empty string.
     */
    private String getPermissionText() {
        StringBuilder result = new StringBuilder();
        if (item.canRead()) {
            result.append(context.getString(R.string.permission_read) + " ");
        }
        if (item.canWrite()) {
            result.append(context.getString(R.string.permission_write) + " ");
        }
        return result.toString();
    }

    private int getHiddenResId() {
        int hidden = item.isHidden() ? R.string.hidden_yes : R.string.hidden_no;
        return hidden;
    }

    private String getFilePath() {
        return item.getPath();
    }

    /**
     * True when the item's location is a media library. showFileDetails casts to MediaFileItem
     * only in that case.
     */
    private boolean isMediaFile() {
        return FileLocation2.isMediaLibrary(item.getLocation());
    }

    private void loadFolderInfo(AlertDialog dialog) {
        if (items == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_file_load, Toast.LENGTH_LONG).show();
            }
        } else {
            if (getContext() == null) {
                return;
            }
            directory.acquire();
            // Per-file rows do not apply to a group, so only the size and contents rows stay
            // visible.
            dialogView.findViewById(R.id.type_container).setVisibility(View.GONE);
            dialogView.findViewById(R.id.date_container).setVisibility(View.GONE);
            dialogView.findViewById(R.id.permission_container).setVisibility(View.GONE);
            dialogView.findViewById(R.id.hidden_container).setVisibility(View.GONE);
            dialogView.findViewById(R.id.path_container).setVisibility(View.GONE);
            dialogView.findViewById(R.id.contents_container).setVisibility(View.VISIBLE);
            // onCounted drops its result unless getDialog() and getContext() are non-null and isAdded() is true at
            // callback time.
            new FileCounter(directory, items, false, new CountListener() {
                // The per-extension breakdown is ignored. Only the totals from onCounted are
                // shown.
                @Override
                public void onCountedByExtension(int files, int folders, long totalSize,
                                          Map<String, CountResult> extensionCountMap) {

                }

                @Override
                public void onCounted(int files, int folders, long totalSize) {
                    if (getDialog() == null) {
                        return;
                    }
                    if (getContext() == null) {
                        return;
                    }
                    if (!isAdded()) {
                        return;
                    }
                    // The count string is formatted with files first, then folders.
                    String fileCountString = getString(R.string.file_count, files, folders);
                    String fileSize = FileSizeFormatter.formatSize(getContext(), totalSize);
                    sizeText.setText(fileSize);
                    contentsText.setText(fileCountString);
                }
            }).executeTask();
            directory.release();
        }
    }

    private void showFileDetails(AlertDialog dialog) {
        if (items == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_file_load, Toast.LENGTH_LONG).show();
            }
        } else {
            if (getContext() == null) {
                return;
            }
            directory.acquire();
            ((TextView) dialogView.findViewById(R.id.file_type)).setText(getFileTypeResId());
            ((TextView) dialogView.findViewById(R.id.file_date)).setText(item.getDateText());
            ((TextView) dialogView.findViewById(R.id.file_permissions)).setText(getPermissionText());
            ((TextView) dialogView.findViewById(R.id.file_hidden)).setText(getHiddenResId());
            ((TextView) dialogView.findViewById(R.id.file_path)).setText(getFilePath());
            ((TextView) dialogView.findViewById(R.id.file_path)).setOnLongClickListener(new View.OnLongClickListener() {
                // A long press on the path selects all of its text and then runs the TextView's
                // own long-click handling.
                @Override
                public boolean onLongClick(View v) {
                    final TextView textView = (TextView) v;
                    final View.OnLongClickListener listener = this;
                    // Posted so the work runs after the current long-click event has returned.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            // This listener is removed during performLongClick so the call does
                            // not re-enter it, then restored for the next press. The cast requires
                            // the text to be Spannable.
                            textView.setOnLongClickListener(null);
                            Selection.selectAll((Spannable) textView.getText());
                            textView.performLongClick();
                            textView.setOnLongClickListener(listener);
                        }
                    });
                    return true;
                }
            });

            // Target edge of the dialog icon: 32 dp converted to pixels by DisplayUtils.
            int iconDimens = DisplayUtils.dpToPx(context, 32);

            Drawable dr = item.getIcon();
            if (dr instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
                if (bitmap != null) {
                    // extractThumbnail scales and center-crops the bitmap to a square of that
                    // edge. Icons that are not bitmaps are set as they are.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, iconDimens,
                            iconDimens);
                    dialog.setIcon(new BitmapDrawable(getContext().getResources(), bitmap));
                }
            } else {
                dialog.setIcon(item.getIcon());
            }

            // The loader receives the dialog and the size, so it can set an icon on the dialog
            // after the one set above.
            FileIconLoader loader = new FileIconLoader(context, directory);
            loader.loadIcon(item, dialog, iconDimens);

            if (item.isDirectory()) {
                sizeText.setText(item.getSizeText(true));
            } else {
                // A file with a non-zero size shows the readable size plus the exact byte count
                // with locale grouping. For example, 1234567 bytes formats as 1,234,567 in an
                // English locale. A zero size shows only the readable text.
                if (item.getSize() != 0) {
                    String sizeInnerText = java.text.NumberFormat.getInstance().format(item.getSize());
                    sizeText.setText(getString(R.string.file_size, item.getSizeText(true), sizeInnerText));
                } else {
                    sizeText.setText(item.getSizeText(true));
                }
            }

            // Only non-directory media-library items are cast to MediaFileItem. The media type is
            // compared case-sensitively with Image, Video and Audio, and any other value adds no
            // rows.
            if (!item.isDirectory() && isMediaFile()) {
                MediaFileItem mediaItem = (MediaFileItem) item;
                if (item.getMediaType() != null) {
                    if (item.getMediaType().equals("Image")) {
                        //Image file
                        dialogView.findViewById(R.id.dialog_file_properties_ll_resolution).setVisibility(View.VISIBLE);
                        ((TextView) dialogView.findViewById(R.id.dialog_file_properties_tv_resolution)).setText(
                                mediaItem.getImageResolution()
                        );
                    } else if (item.getMediaType().equals("Video")) {
                        //Video file
                        dialogView.findViewById(R.id.dialog_file_properties_ll_resolution).setVisibility(View.VISIBLE);
                        ((TextView)dialogView.findViewById(R.id.dialog_file_properties_tv_resolution)).setText(
                                mediaItem.getVideoResolution()
                        );
                        // Video shows both resolution and duration, an image only resolution, and
                        // audio only duration.
                        dialogView.findViewById(R.id.dialog_file_properties_ll_duration).setVisibility(View.VISIBLE);
                        ((TextView) dialogView.findViewById(R.id.dialog_file_properties_tv_duration)).setText(
                                mediaItem.getDuration()
                        );
                    } else if (item.getMediaType().equals("Audio")) {
                        //Audio file
                        dialogView.findViewById(R.id.dialog_file_properties_ll_duration).setVisibility(View.VISIBLE);
                        ((TextView) dialogView.findViewById(R.id.dialog_file_properties_tv_duration)).setText(
                                mediaItem.getDuration()
                        );
                    }
                }
            }

            if (item.isDirectory()) {
                dialogView.findViewById(R.id.contents_container).setVisibility(View.VISIBLE);

                // A one-item list lets the same counter used for groups count inside this folder.
                // Its result replaces the size text set above.
                List<FileItem> items = new ArrayList<FileItem>();
                items.add(item);

                new FileCounter(directory, items, false, new CountListener() {
                    @Override
                    public void onCountedByExtension(int files, int folders, long totalSize,
                                              Map<String, CountResult> extensionCountMap) {

                    }

                    @Override
                    public void onCounted(int files, int folders, long totalSize) {
                        if (getDialog() == null) {
                            return;
                        }
                        if (getContext() == null) {
                            return;
                        }
                        if (!isAdded()) {
                            return;
                        }
                        String fileCountString = getString(R.string.file_count,
                                files, folders);
                        String fileSize = FileSizeFormatter.formatSize(getContext(), totalSize);
                        sizeText.setText(fileSize);
                        contentsText.setText(fileCountString);
                    }
                }).executeTask();
            }
            directory.release();
        }
    }

}
