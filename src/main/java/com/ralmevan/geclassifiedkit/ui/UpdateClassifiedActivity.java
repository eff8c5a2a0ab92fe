/*
 * Lets the user edit an existing classified and send the changes. onCreate copies the classified
 * from the intent into the activity's fields and photo list. loadAttributes then fetches the
 * category's update form and flattens it into attributes, which AttributeAdapter shows as a photo
 * grid row, one row per form field and a trailing spacer. Row listeners and onActivityResult write
 * user input back into the AttributeFormField objects and the core listing fields. The submit menu
 * item checks required fields, builds a multipart form from fields, default-type attributes and
 * photos, and posts it asynchronously.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountStore;
import app.broadcast.AppHolder;
import app.util.DateFormatter;
import app.util.PriceFormatter;
import app.image.ImageUtils;
import app.elralor.list.BooleanViewHolder;
import app.elralor.list.ChoiceViewHolder;
import app.ui.viewholder.SpacerViewHolder;
import app.elralor.list.DateViewHolder;
import app.elralor.list.MultipleChoiceAttributeHolder;
import app.elralor.list.PhotoGridHolder;
import app.elralor.list.TextAttributeHolder;
import app.elralor.list.TextViewAttributeHolder;
import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AttributeGroupValue;
import app.model.AttributeOption;
import app.model.AttributeType;
import app.model.AttributeValue;
import model.Category;
import model.Classified;
import model.ClassifiedActionResult;
import app.model.ListingImage;
import app.model.MapLocation;
import app.model.OptionSelection;
import model.Country;
import app.network.ApiResult;
import app.network.ResultCallback;
import photo.PhotoItem;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PhotoPermissionListener;
import app.ui.callbacks.UpdateClassifiedCloseListener;
import app.ui.callbacks.UpdateClassifiedIgnoreListener;
import app.ui.callbacks.UpdateClassifiedSuccessCallback;
import app.ui.callbacks.UpdateDialogCloseListener;
import app.ui.callbacks.UpdatePhotoPermissionListener;
import app.decoration.RecyclerStyler;
import app.util.HashUtils;
import app.util.OptionUtils;

import api.callbacks.ApiClient;
import api.callbacks.RecordCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.elralor.ui.MultipleChoiceActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;
import com.karumi.dexter.Dexter;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UpdateClassifiedActivity extends ErrorHandlingActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Working values of the core listing fields. onCreate copies them from classified, the text
     * and picker listeners keep them current, and submit sends them as top-level form parts rather
     * than attribute_N parts.
     */
    public Category category;
    public String title;
    /**
     * Display text including the currency symbol. Submit runs it back through
     * PriceFormatter.parseInteger and sends 0 when that gives an empty string.
     */
    public String price;
    public MapLocation address;
    public String postalCode;
    public String description;
    public String phoneNumber;
    
    /**
     * Holds at most 8 entries in practice, because both pickPhotos and onAddPhoto stop at 8. An
     * item with image but no bitmap is a photo already on the listing; an item with a bitmap was
     * picked or replaced here.
     */
    public ArrayList<PhotoItem> photos = new ArrayList<>();
    /**
     * An existing photo chosen for replacement. While it is set, the next photo result overwrites
     * this item instead of appending new ones, and any result clears it.
     */
    public PhotoItem pendingPhoto;
    /**
     * Flattened form: a ruler field for each non-empty group, followed by that group's fields.
     * Adapter position p shows attributes.get(p - 1), because row 0 is the photo grid. It stays
     * empty until loadAttributes succeeds, so the list shows nothing before then.
     */
    public List<AttributeFormField> attributes = new ArrayList<>();
    /**
     * Update form from getCategoryAttributes. The price text field takes its currency symbol from
     * it, and submit walks its groups to build the attribute parts.
     */
    public AppConfig form;
    public PhoneNumberUtil phoneUtil;
    /**
     * Source of the listing's id, images, core fields and current attribute values. It must be
     * present for loadAttributes and submit to run.
     */
    public ClassifiedActionResult classified;
    public Classified simpleClassified;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * Asks for storage permission only while there is room. For example, with 5 photos photoDiff
     * is 3, and PhotoPermissionListener is given 3 as the number still allowed; at 8 or more
     * nothing happens.
     */
    public static void pickPhotos(UpdateClassifiedActivity activity) {
        int photoDiff = 8 - activity.photos.size();
        if (photoDiff > 0) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PhotoPermissionListener(activity, photoDiff))
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Reads the activity's attributes and photos lists directly, so any change to them must be
     * followed by a notify call. View types: 0 photo grid, 1 text, 2 text view, 3 boolean, 4 date,
     * 5 picker launch, 6 grid choice, 7 spacer for group rulers and the trailing row.
     */
    public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Example: 3 fields give 5 rows, with position 0 the photo grid, positions 1 to 3 the
            // fields, and position 4 the trailing row.
            if (attributes.size() > 0) {
                // Photo row + attributes + trailing row
                return 2 + attributes.size();
            } else {
                // Do not show cell until attributes are loaded.
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (attributes.size() > 0) {
                if (position == 0) {
                    return 0;
                }
                // Only positions that map to a real field reach this block. The first matching
                // field type picks the view type, and unlisted field types such as integer or
                // plain text use the text row, type 1.
                if (position >= 1 && position < attributes.size() + 1) {
                    short fieldType = attributes.get(position - 1).getFieldType();
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeCategoryPicker.getValue() ||
                            fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue() ||
                            fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue() ||
                            fieldType == AttributeFormFieldType.AttributeFormFieldTypeStorePicker.getValue()) {
                        return 5;
                    }
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                        return 6;
                    }
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeTextView.getValue()) {
                        return 2;
                    }
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                        return 3;
                    }
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                        return 4;
                    }
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {
                        return 7;
                    }
                    return 1;
                }
            }
            // Reached for the trailing row, at position attributes.size() + 1. Type 7 has no
            // branch in onBindViewHolder and becomes a SpacerViewHolder in onCreateViewHolder.
            return 7;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            // Each branch casts to the holder type that onCreateViewHolder makes for the same type
            // number. The two switches must stay in step or the casts fail.
            int type = getItemViewType(i);
            if (type == 0) {
                PhotoGridHolder holder = (PhotoGridHolder) viewHolder;
                // The grid gets the activity's own list, so removals and additions made elsewhere
                // show once its inner adapter is notified.
                holder.photos = photos;
                holder.recyclerView.getAdapter().notifyDataSetChanged();
                holder.listener = new PhotoGridHolder.PhotoActionListener() {
                    @Override
                    public void onAddPhoto() {
                        // Same cap of 8 as pickPhotos, checked before the permission request.
                        if (photos.size() >= 8) {
                            return;
                        }
                        pickPhotos(UpdateClassifiedActivity.this);
                    }

                    @Override
                    public void onPhotoClick(final int index) {
                        // An index at or past the end means the add tile was tapped rather than a
                        // photo.
                        if (index >= photos.size()) {
                            pickPhotos(UpdateClassifiedActivity.this);
                        }
                        else {
                            final PhotoItem photo = photos.get(index);

                            // If only the image is available without bitmap, show the option for replacement or deletion
                            if (photo.image != null && photo.bitmap == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateClassifiedActivity.this);
                                builder.setTitle(null);
                                builder.setMessage(null);
                                builder.setPositiveButton(R.string.post_action_replace_photo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Remembered so onActivityResult replaces this item in
                                        // place instead of adding a new photo.
                                        pendingPhoto = photo;
                                        Dexter.withActivity(UpdateClassifiedActivity.this)
                                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .withListener(new UpdatePhotoPermissionListener(UpdateClassifiedActivity.this))
                                                .onSameThread()
                                                .check();
                                    }
                                });
                                builder.setNegativeButton(R.string.post_action_delete_photo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(UpdateClassifiedActivity.this);
                                        confirmBuilder.setTitle(null);
                                        confirmBuilder.setMessage(R.string.post_confirm_delete_photo);
                                        // The delete action gets the tapped index, so it removes
                                        // by position in photos.
                                        confirmBuilder.setPositiveButton(R.string.delete, new DeletePhotoListener(UpdateClassifiedActivity.this, index));
                                        confirmBuilder.setNegativeButton(R.string.cancel, new UpdateDialogCloseListener(UpdateClassifiedActivity.this));
                                        confirmBuilder.show();
                                    }
                                });
                                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do nothing
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onPhotoRemove(int index) {
                        // Ignores an index that is already out of range, such as after an earlier
                        // removal. notifyDataSetChanged redraws the grid row.
                        if (photos.size() > index) {
                            photos.remove(index);
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            else if (type == 1) {
                TextAttributeHolder holder = (TextAttributeHolder) viewHolder;
                final AttributeFormField attribute = attributes.get(i - 1);
                holder.setTextSize(16);
                holder.bind(attribute);
                holder.listener = new TextAttributeHolder.TextAttributeListener() {
                    @Override
                    public void onValueChanged(EditText editText, String value) {
                        // Integer fields are reformatted on every change. The text is reduced with
                        // PriceFormatter.parseInteger, parsed to an int, and written back through
                        // PriceFormatter.formatInteger. Price fields also get the form's currency
                        // symbol in front.
                        if (attribute.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                            String numericValue = PriceFormatter.parseInteger(value);
                            if (!TextUtils.isEmpty(numericValue)) {
                                try {
                                    value = PriceFormatter.formatInteger(Integer.parseInt(numericValue));
                                    if (attribute.getType() == AttributeType.AttributeTypePrice.getValue()) {
                                        value = String.format(Locale.US, "%s%s", form.getCurrencySymbol(), value);
                                    }
                                } catch (NumberFormatException e) {
                                    // Too large for an int: keep the last accepted text.
                                    value = attribute.defaultValue != null ? attribute.defaultValue : "";
                                }
                            }
                            else {
                                // Input with nothing numeric left clears the field, instead of
                                // keeping non-numeric text.
                                value = "";
                            }
                            editText.setText(value);
                            // Setting the text moves the cursor. Putting it at the end keeps
                            // typing going on from the right.
                            editText.setSelection(value.length());
                        }
                        // Stores the text after any reformatting, so validation and submit see the
                        // same value the field shows.
                        attribute.defaultValue = value;

                        // Mirrors the text into the matching core field. That field is what submit
                        // sends, and what loadAttributes puts back if the form is reloaded after a
                        // category change.
                        if (attribute.getType() == AttributeType.AttributeTypeTitle.getValue()) {
                            title = value;
                        } else if (attribute.getType() == AttributeType.AttributeTypePrice.getValue()) {
                            price = value;
                        } else if (attribute.getType() == AttributeType.AttributeTypeAddress.getValue()) {
                            address.setAddress(value);
                        } else if (attribute.getType() == AttributeType.AttributeTypePostalCode.getValue()) {
                            postalCode = value;
                        } else if (attribute.getType() == AttributeType.AttributeTypePhoneNumber.getValue()) {
                            phoneNumber = value;
                        }
                    }
                };
            }
            else if (type == 2) {
                final AttributeFormField attribute = attributes.get(i - 1);
                TextViewAttributeHolder holder = (TextViewAttributeHolder) viewHolder;
                holder.bind(attribute);
                holder.listener = new TextViewAttributeHolder.TextValueListener() {
                    @Override
                    public void onValueChanged(String value) {
                        attribute.defaultValue = value;
                        if (attribute.getType() == AttributeType.AttributeTypeDescription.getValue()) {
                            description = value;
                        }
                    }
                };
            }
            else if (type == 3) {
                final AttributeFormField attribute = attributes.get(i - 1);
                BooleanViewHolder holder = (BooleanViewHolder) viewHolder;
                holder.setTextSize(16);
                holder.bind(attribute);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox state is kept in the editable flag. Submit sends that flag
                        // as the boolean attribute value, and loadAttributes fills it from the
                        // stored boolean.
                        attribute.editable = isChecked;
                    }
                });
            }
            else if (type == 4) {
                final AttributeFormField attribute = attributes.get(i - 1);
                DateViewHolder holder = (DateViewHolder) viewHolder;
                holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.bind(attribute);
                // Passes the adapter position i, not i - 1, because DateSetListener uses it
                // directly in notifyItemChanged.
                holder.container.setOnClickListener(new DatePickerClickListener(this, UpdateClassifiedActivity.this, attribute, i));
            }
            else if (type == 5) {
                ChoiceViewHolder holder = (ChoiceViewHolder) viewHolder;
                // Index into attributes, not the adapter position. It travels with each launch
                // intent and comes back in the result, where onActivityResult adds 1 to find the
                // row.
                final int choiceIndex = i - 1;
                final AttributeFormField attribute = attributes.get(choiceIndex);
                holder.setTextSize(16);
                holder.bind(attribute);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        short fieldType = attribute.getFieldType();
                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeCategoryPicker.getValue()) {
                            Intent intent = new Intent(UpdateClassifiedActivity.this, CategoryPickerActivity.class);
                            intent.putExtra("co.golisting.listing.attribute_index", choiceIndex);
                            // Request codes 1 to 4 tell onActivityResult which picker answered.
                            // Code 0 is the photo pick result.
                            startActivityForResult(intent, 1);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                            Intent intent = SingleChoiceActivity.newIntent(UpdateClassifiedActivity.this, attribute, choiceIndex);
                            startActivityForResult(intent, 2);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                            Intent intent = MultipleChoiceActivity.newIntent(UpdateClassifiedActivity.this, attribute, choiceIndex);
                            startActivityForResult(intent, 3);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeStorePicker.getValue()) {
                            Intent intent = new Intent(UpdateClassifiedActivity.this, StorePickerActivity.class);
                            intent.putExtra("co.ralmevan.assistant.attribute_index", choiceIndex);
                            startActivityForResult(intent, 4);
                        }
                    }
                });
            }
            else if (type == 6) {
                MultipleChoiceAttributeHolder holder = (MultipleChoiceAttributeHolder) viewHolder;
                final AttributeFormField attribute = attributes.get(i - 1);
                // The listener is set before bind, so it is ready by the time bind runs. It stores
                // the current grid selection straight on the attribute for submit to send.
                holder.listener = new MultipleChoiceAttributeHolder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(List<AttributeOption> selectedOptions) {
                        attribute.selectedOptions = selectedOptions;
                    }
                };
                holder.setTextSize(16);
                // A separate size field on the holder, set alongside the holder-wide text size of
                // 16.
                holder.textSize = 15;
                holder.bind(attribute);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(UpdateClassifiedActivity.this);
            // Maps view types to holders in the same numbering as getItemViewType. Any other
            // number, in practice 7, gets a spacer.
            if (i == 0) {
                return new PhotoGridHolder(inflater, viewGroup, UpdateClassifiedActivity.this);
            }
            if (i == 1) {
                return new TextAttributeHolder(inflater, viewGroup);
            }
            if (i == 2) {
                return new TextViewAttributeHolder(inflater, viewGroup);
            }
            if (i == 3) {
                return new BooleanViewHolder(inflater, viewGroup);
            }
            if (i == 4) {
                return new DateViewHolder(inflater, viewGroup);
            }
            if (i == 5) {
                return new ChoiceViewHolder(inflater, viewGroup);
            }
            if (i == 6) {
                return new MultipleChoiceAttributeHolder(inflater, viewGroup, UpdateClassifiedActivity.this);
            }
            return new SpacerViewHolder(inflater, viewGroup);
        }
    }

    private void loadAttributes() {
        // Hides the list until the form arrives. Both callbacks turn the spinner off again.
        showProgress(true);

        // Builds the form for the current category and the listing's form type. It runs on start
        // and again after a new category is picked, each time replacing attributes.
        int categoryId = category.getId();
        int formType = classified.getFormType().getId();
        ApiClient.getInstance().getCategoryAttributes(categoryId, "updating", formType, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                AppConfig result = (AppConfig) obj;

                // Kept before the loop so that later price formatting and submit use this form's
                // currency and groups.
                form = result;

                // For title, address, price and description
                List<AttributeFormField> attributes = new ArrayList<>();
                for (AttributeGroup group : form.getAttributeGroups()) {
                    if (group.getAttributes().size() > 0) {
                        // Each non-empty group is preceded by a synthetic ruler field with the
                        // group's name. Its group field type gives it view type 7 and lets
                        // validation skip it. For example, groups with 2, 0 and 1 fields give
                        // ruler, field, field, ruler, field.
                        AttributeFormField ruler = new AttributeFormField();
                        ruler.setName(group.getName());
                        ruler.setType((short) AttributeType.AttributeTypeGroup.getValue());
                        ruler.setFieldType((short) AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue());
                        attributes.add(ruler);
                        attributes.addAll(group.getAttributes());

                        // Set the default values for certain attributes. If a value
                        // exist in current classified data.
                        for (AttributeFormField attr : group.getAttributes()) {
                            // Core field types take their text from the activity's fields, which
                            // hold any edits already made. Every other attribute is filled from
                            // the values stored on classified.
                            if (attr.getType() == AttributeType.AttributeTypeCategory.getValue()) {
                                attr.defaultValue = category.getName();
                            }
                            else if (attr.getType() == AttributeType.AttributeTypeTitle.getValue()) {
                                attr.defaultValue = title;
                            } else if (attr.getType() == AttributeType.AttributeTypePrice.getValue()) {
                                attr.defaultValue = price;
                            } else if (attr.getType() == AttributeType.AttributeTypeAddress.getValue()) {
                                // A named place shows its name and a plain address shows its
                                // street text.
                                if (!TextUtils.isEmpty(address.getName())) {
                                    attr.defaultValue = address.getName();
                                } else {
                                    attr.defaultValue = address.getAddress();
                                }
                            } else if (attr.getType() == AttributeType.AttributeTypePostalCode.getValue()) {
                                attr.defaultValue = postalCode;
                            } else if (attr.getType() == AttributeType.AttributeTypeDescription.getValue()) {
                                attr.defaultValue = description;
                            } else if (attr.getType() == AttributeType.AttributeTypePhoneNumber.getValue()) {
                                attr.defaultValue = phoneNumber;
                            }
                            else {
                                AttributeValue value = null;
                                // The labelled break stops both loops at the first stored value
                                // whose attribute id matches. If none matches, the field keeps the
                                // form's own defaults.
                                search:
                                for (AttributeGroupValue groupValue : classified.getAttributeGroups()) {
                                    for (AttributeValue groupAttr : groupValue.getAttributes()) {
                                        if (groupAttr.getAttribute().getId() == attr.getId()) {
                                            value = groupAttr;
                                            break search;
                                        }
                                    }
                                }
                                if (value != null) {
                                    short fieldType = attr.getFieldType();
                                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                                        // Single choice uses only the first stored option, as both
                                        // display text and defaultOption.
                                        if (value.getOptions().size() > 0) {
                                            OptionSelection selection = value.getOptions().get(0);
                                            attr.defaultValue = selection.getOption().getName();
                                            attr.defaultOption = selection.getOption();
                                        }
                                    }
                                    else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                                        // Multiple choice takes every stored option, with no
                                        // isSelected check, and joins their names for display.
                                        List<AttributeOption> selectedOptions = new ArrayList<>();
                                        for (OptionSelection selection : value.getOptions()) {
                                            selectedOptions.add(selection.getOption());
                                        }
                                        attr.selectedOptions = selectedOptions;
                                        attr.defaultValue = OptionUtils.joinNames(selectedOptions);
                                    }
                                    else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                                        List<AttributeOption> selectedOptions = new ArrayList<>();
                                        for (OptionSelection selection : value.getOptions()) {
                                            // Grid choice keeps only options marked selected and
                                            // sets no display text.
                                            if (selection.isSelected()) {
                                                selectedOptions.add(selection.getOption());
                                            }
                                        }
                                        attr.selectedOptions = selectedOptions;
                                    }
                                    else {
                                        // Copies all three stored forms of the value: text,
                                        // boolean and date. Integer and date fields then replace
                                        // the text with formatted output.
                                        attr.defaultValue = value.getValue();
                                        attr.editable = value.getBooleanValue();
                                        attr.createdDate = value.getDateValue();
                                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                                            attr.defaultValue = PriceFormatter.formatInteger(value.getIntegerValue());
                                        }
                                        else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue() && value.getDateValue() != null) {
                                            attr.defaultValue = DateFormatter.formatDate(value.getDateValue());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Swaps in the finished list and redraws every row, including the photo grid.
                UpdateClassifiedActivity.this.attributes = attributes;
                recyclerView.getAdapter().notifyDataSetChanged();
                showProgress(false);
            }

            @Override
            public void onError(ApiResult response) {
                showProgress(false);
                // The spinner is cleared first, then the error is handed to handleResponseError.
                // attributes stays as it was before the call.
                handleResponseError(response);
            }
        });
    }

    /**
     * Shows either the list or the spinner. Each view's visibility is set at once, then its alpha
     * fades to 1 or 0 over the system short animation time, and the visibility is set again when
     * that fade ends.
     */
    public void showProgress(boolean isShowing) {
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        recyclerView.animate().setDuration(shortAnimationDuration).alpha(isShowing ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(isShowing ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimationDuration).alpha(isShowing ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(isShowing ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled photo pick clears pendingPhoto, so a later pick appends rather than
        // replacing the remembered photo.
        if (resultCode != RESULT_OK) {
            if (requestCode == 0) {
                pendingPhoto = null;
            }
        }
        else {
            if (requestCode == 0) {
                // Picked photos
                if (data == null) {
                    return;
                }
                // Picked image URIs come back in this extra. Each is decoded with
                // ImageUtils.loadBitmap, and any that fail to decode are skipped.
                List<Uri> uris = data.getParcelableArrayListExtra("extra_result_selection");
                // In replace mode only the first URI is used. Dropping image makes the item count
                // as a new photo, so submit uploads its bitmap.
                if (pendingPhoto != null) {
                    if (uris.size() > 0) {
                        Uri uri = uris.get(0);
                        Bitmap bitmap = ImageUtils.loadBitmap(uri);
                        if (bitmap != null) {
                            pendingPhoto.image = null;
                            pendingPhoto.bitmap = bitmap;
                        }
                    }
                    pendingPhoto = null;
                } else {
                    for (Uri uri : uris) {
                        Bitmap bitmap = ImageUtils.loadBitmap(uri);
                        if (bitmap != null) {
                            PhotoItem photo = new PhotoItem();
                            photo.image = null;
                            photo.bitmap = bitmap;
                            photos.add(photo);
                        }
                    }
                }
                // Only the photo grid row, position 0, needs redrawing.
                recyclerView.getAdapter().notifyItemChanged(0);
            } else if (requestCode == 1) {
                // Picked category
                if (data == null) {
                    return;
                }
                Category category = CategoryPickerActivity.getCategoryFromIntent(data);
                if (category != null) {
                    int index = data.getIntExtra("co.golisting.listing.attribute_index", -1);
                    if (index >= 0) {
                        // Shows the new category name in the picker row before the reload replaces
                        // the list.
                        attributes.get(index).defaultValue = category.getName();
                    }
                    this.category = category;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // A new category means a different form, so the attributes are fetched again
                    // for it.
                    loadAttributes();
                }
            } else if (requestCode == 2) {
                // Single choice
                if (data == null) {
                    return;
                }
                int index = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
                if (index >= 0) {
                    AttributeFormField attribute = attributes.get(index);
                    AttributeOption option = SingleChoiceActivity.getOptionFromIntent(data);
                    if (option != null) {
                        attribute.defaultValue = option.getName();
                        attribute.defaultOption = option;
                        // index is into attributes, so the row sits at index + 1 after the photo
                        // grid.
                        recyclerView.getAdapter().notifyItemChanged(index + 1);
                    }
                }
            } else if (requestCode == 3) {
                // Multiple choice
                if (data == null) {
                    return;
                }
                int index = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
                if (index >= 0) {
                    // The result carries its own copy of the field with options flagged as
                    // selected. Only the selected ones are copied onto the field in the list.
                    AttributeFormField attribute = MultipleChoiceActivity.getAttributeExtra(data);
                    if (attribute != null) {
                        AttributeFormField target = attributes.get(index);
                        List<AttributeOption> selectedOptions = new ArrayList<>();
                        for (AttributeOption option : attribute.getOptions()) {
                            if (option.selected) {
                                selectedOptions.add(option);
                            }
                        }
                        target.defaultValue = OptionUtils.joinNames(selectedOptions);
                        target.selectedOptions = selectedOptions;
                        recyclerView.getAdapter().notifyItemChanged(index + 1);
                    }
                }
            } else if (requestCode == 4) {
                // Picked store
                if (data == null) {
                    return;
                }
                int index = data.getIntExtra("co.ralmevan.assistant.attribute_index", -1);
                if (index >= 0) {
                    MapLocation store = StorePickerActivity.getStoreFromIntent(data);
                    if (store != null) {
                        // A new MapLocation is built from the store's name, address and
                        // coordinates.
                        MapLocation location = new MapLocation(store.getName(), store.getAddress(), store.getLatitude(), store.getLongitude());

                        AttributeFormField target = attributes.get(index);
                        target.defaultValue = location.getName();

                        // Only an address-type field moves the listing's address. Other store
                        // pickers just show the name.
                        if (target.getType() == AttributeType.AttributeTypeAddress.getValue()) {
                            address = location;
                        }
                        recyclerView.getAdapter().notifyItemChanged(index + 1);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_classified);
        // Used below to format the stored phone number and, at submit, to look up the country
        // calling code.
        phoneUtil = PhoneNumberUtil.createInstance(getApplicationContext());

        String simpleClassifiedJson = getIntent().getStringExtra("co.ralmevan.assistant.simple_classified");
        if (simpleClassifiedJson != null) {
            // simpleClassified is set only when this extra is present, and nothing else in this
            // class reads it.
            simpleClassified = (Classified) androidx.activity.result.d_2.a(simpleClassifiedJson, Classified.class);
        }
        String classifiedJson = getIntent().getStringExtra("co.ralmevan.assistant.classified");
        if (classifiedJson != null) {
            classified = (ClassifiedActionResult) androidx.activity.result.d_2.a(classifiedJson, ClassifiedActionResult.class);
        }

        // Without the classified extra the core fields and photos stay empty.
        if (classified != null) {
            for (ListingImage image : classified.getImages()) {
                PhotoItem photo = new PhotoItem();
                // Existing images get no bitmap, which marks them as already on the listing for
                // the photo dialog and for submit.
                photo.image = image;
                photos.add(photo);
            }
            category = classified.getCategory();
            title = classified.getTitle();
            address = new MapLocation(classified);
            postalCode = classified.getPostalCode();
            description = classified.getDescription();
            phoneNumber = classified.getFormattedPhone(phoneUtil);
            String formattedPrice = PriceFormatter.formatInteger(classified.getPrice());
            // Built the same way as the price field's live formatting: currency symbol followed by
            // PriceFormatter.formatInteger of the amount.
            price = String.format(Locale.US, "%s%s", classified.getCurrencySymbol(), formattedPrice);
        }

        progressBar = (ProgressBar) findViewById(R.id.update_classified_progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.update_classified_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        RecyclerStyler.apply(this, recyclerView);

        // The adapter is attached before the fetch, and reports zero rows until attributes is
        // filled.
        recyclerView.setAdapter(new AttributeAdapter());
        loadAttributes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_publish_classified, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_submit) {
            clearErrors();
            // At least one photo is required before any field is checked.
            if (photos.size() == 0) {
                showError(getString(R.string.post_error_photos_empty));
                return true;
            }
            // Stops at the first required field that is empty, so one error shows at a time.
            // Single choice needs an option and a date needs a date. Everything else not skipped
            // needs non-empty text.
            for (AttributeFormField attribute : attributes) {
                short fieldType = attribute.getFieldType();
                if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                    if (attribute.isRequired() && attribute.defaultOption == null) {
                        showError(String.format(getString(R.string.post_error_attribute_empty), attribute.getName()));
                        return true;
                    }
                }
                else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue() ||
                        fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue() ||
                        fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue() ||
                        fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {
                    // Ignore boolean, multiple choice and group type
                }
                else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                    if (attribute.isRequired() && attribute.createdDate == null) {
                        showError(String.format(getString(R.string.post_error_attribute_empty), attribute.getName()));
                        return true;
                    }
                }
                else {
                    if (attribute.isRequired() && TextUtils.isEmpty(attribute.defaultValue)) {
                        showError(String.format(getString(R.string.post_error_attribute_empty), attribute.getName()));
                        return true;
                    }
                }
            }
            clearErrors();
            showProgress(true);
            
            // The price display text is reduced again. An empty result is sent as price 0.
            String priceText = PriceFormatter.parseInteger(price);
            String finalPhone = phoneNumber;
            if (!TextUtils.isEmpty(finalPhone)) {
                // Prefix the number with the country code of the user's region
                Country region = AccountStore.getInstance().account.getUser().getProfile().getPhoneRegion();
                int countryCode = phoneUtil.getCountryCodeForRegion(region.getRegionCode());
                finalPhone = String.format(Locale.US, "+%d %s", countryCode, phoneNumber);
            }

            ApiClient api = ApiClient.getInstance();
            int classifiedId = classified.getId();
            int categoryId = category.getId();
            // Integer.parseInt throws here if the reduced price does not fit in an int.
            int priceValue = TextUtils.isEmpty(priceText) ? 0 : Integer.parseInt(priceText);
            List<AttributeGroup> groups = form.getAttributeGroups();
            UpdateClassifiedSuccessCallback callback = new UpdateClassifiedSuccessCallback(this);

            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("category", Integer.toString(categoryId));
            formBuilder.addFormDataPart("title", title);
            formBuilder.addFormDataPart("price_value", Integer.toString(priceValue));
            formBuilder.addFormDataPart("description", description);
            formBuilder.addFormDataPart("address", address.getAddress());
            // Coordinates are sent only for a named place, such as one chosen in the store picker.
            if (!TextUtils.isEmpty(address.getName())) {
                formBuilder.addFormDataPart("place_name", address.getName());
                formBuilder.addFormDataPart("latitude", Double.toString(address.getLatitude()));
                formBuilder.addFormDataPart("longitude", Double.toString(address.getLongitude()));
            }
            if (!TextUtils.isEmpty(postalCode)) {
                formBuilder.addFormDataPart("postal_code", postalCode);
            }
            formBuilder.addFormDataPart("phone_number", finalPhone);

            if (groups != null) {
                for (AttributeGroup group : groups) {
                    for (AttributeFormField attribute : group.getAttributes()) {
                        // Only default attributes are sent as attribute fields
                        if (attribute.getType() != AttributeType.AttributeTypeDefault.getValue()) {
                            continue;
                        }
                        // Key is attribute_ plus the id, for example attribute_42.
                        String key = String.format(Locale.US, "attribute_%d", attribute.getId());
                        short fieldType = attribute.getFieldType();
                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                            AttributeOption option = attribute.defaultOption;
                            if (option != null) {
                                formBuilder.addFormDataPart(key, Integer.toString(option.getId()));
                            }
                        }
                        else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue() ||
                                fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                            List<AttributeOption> selectedOptions = attribute.selectedOptions;
                            if (selectedOptions != null) {
                                for (AttributeOption option : selectedOptions) {
                                    // Each selected option adds another part under the same key,
                                    // so three choices send three attribute_N parts.
                                    formBuilder.addFormDataPart(key, Integer.toString(option.getId()));
                                }
                            }
                        }
                        else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                            // Booleans are always sent, as "true" or "false", even when unchecked.
                            formBuilder.addFormDataPart(key, Boolean.toString(attribute.editable));
                        }
                        else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                            formBuilder.addFormDataPart(key, DateFormatter.formatApiDate(attribute.createdDate));
                        }
                        else if (!TextUtils.isEmpty(attribute.defaultValue)) {
                            if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                                formBuilder.addFormDataPart(key, PriceFormatter.parseInteger(attribute.defaultValue));
                            } else {
                                formBuilder.addFormDataPart(key, attribute.defaultValue);
                            }
                        }
                    }
                }
            }

            // Part names use the photo's list position. For example, the third photo becomes
            // photo_2 with file name photo_2.jpg, plus photo_2_hash when a hash is produced.
            for (int index = 0; index < photos.size(); index++) {
                PhotoItem photo = photos.get(index);
                Bitmap bitmap = photo.bitmap;
                if (bitmap != null) {
                    // A picked or replaced photo is uploaded as JPEG bytes of its bitmap.
                    byte[] bytes = ImageUtils.toJpegBytes(bitmap);
                    Locale locale = Locale.US;
                    formBuilder.addFormDataPart(String.format(locale, "photo_%d", index),
                            String.format(locale, "photo_%d.jpg", index), RequestBody.create(ApiClient.IMAGE_MEDIA_TYPE, bytes));
                    String hash = HashUtils.hash(bytes);
                    if (hash != null) {
                        formBuilder.addFormDataPart(String.format(locale, "photo_%d_hash", index), hash);
                    }
                } else if (photo.image.getUrl() != null) {
                    // Existing photo: reuse the copy in the image disk cache
                    HttpUrl url = HttpUrl.parse(photo.image.getUrl());
                    byte[] bytes;
                    if (url != null) {
                        // OkHttp's Cache.key gives the cache file name for the URL. The .1 file
                        // holds the cached response body in OkHttp's cache layout, here under the
                        // picasso-cache directory.
                        String cacheKey = Cache.key(url);
                        Application application = AppHolder.getInstance().application;
                        File cacheDir = new File(application.getCacheDir(), "picasso-cache");
                        File file = new File(cacheDir, String.format("%s.1", cacheKey));
                        try {
                            // File.length() is 0 for a missing file, and opening it then throws
                            // FileNotFoundException.
                            bytes = new byte[(int) file.length()];
                            try (DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                                // readFully reads exactly file.length() bytes or throws, so a
                                // short read also goes to the catch block.
                                stream.readFully(bytes);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Sent without it, the photo would be dropped from the listing.
                            showProgress(false);
                            showError(getString(R.string.post_error_photo_not_loaded));
                            return true;
                        }
                    } else {
                        bytes = null;
                    }
                    // An existing photo with a URL that cannot be parsed has null bytes and adds
                    // no part.
                    if (bytes != null && bytes.length > 0) {
                        Locale locale = Locale.US;
                        formBuilder.addFormDataPart(String.format(locale, "photo_%d", index),
                                String.format(locale, "photo_%d.jpg", index), RequestBody.create(ApiClient.IMAGE_MEDIA_TYPE, bytes));
                        String hash = HashUtils.hash(bytes);
                        if (hash != null) {
                            formBuilder.addFormDataPart(String.format(locale, "photo_%d_hash", index), hash);
                        }
                    }
                }
            }

            // The request path carries the classified id, for example /api/v10/classifieds/15/.
            Request.Builder requestBuilder = new Request.Builder();
            StringBuilder urlBuilder = new StringBuilder();
            androidx.fragment.app.a1_2.j(urlBuilder, "https://classifieds.example");
            requestBuilder.url(urlBuilder.append(String.format(Locale.US, "/api/v10/classifieds/%d/", classifiedId))
                    .toString());
            requestBuilder.method("POST", formBuilder.build());
            Request request = requestBuilder.build();
            Call call = api.client.newCall(request);
            // Asynchronous. The progress spinner stays up until UpdateClassifiedSuccessCallback or
            // RecordCallback handles the reply.
            call.enqueue(new RecordCallback(api, callback));
            return true;
        }
        if (id == R.id.menu_item_cancel) {
            // Cancelling asks first. Yes goes to UpdateClassifiedCloseListener and no to
            // UpdateClassifiedIgnoreListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.post_confirm_cancel_update);
            builder.setMessage(R.string.post_message_cancel_update);
            builder.setPositiveButton(R.string.yes, new UpdateClassifiedCloseListener(this));
            builder.setNegativeButton(R.string.no, new UpdateClassifiedIgnoreListener(this));
            builder.show();
            return true;
        }
        // Menu items other than submit and cancel get the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does nothing here, so leaving goes through the cancel item and its confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        // Intentionally ignored
    }
}
