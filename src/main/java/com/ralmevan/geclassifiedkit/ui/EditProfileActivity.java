/*
 * Lets the signed-in user edit their profile in a seven-row list and submit it as one multipart
 * POST. onCreate copies email, username, city and phone number from AccountStore into the
 * activity's public fields. ProfileAdapter binds rows from those fields and writes text edits back
 * into them. Its picker rows start other activities, and onActivityResult stores their results and
 * refreshes the affected row. The submit menu item validates email and username, then sends every
 * field plus an optional JPEG avatar through ApiClient's OkHttp client, with showProgress swapping
 * the list for a spinner.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.ui.callbacks.EditProfileFinishClickListener;
import app.ui.callbacks.EditProfileNoopClickListener;
import app.ui.callbacks.EditProfileSaveCallback;
import app.ui.callbacks.ErrorHandlingActivity;

import app.image.ImageUtils;
import app.profile.holder.AccountPhotoHolder;
import app.profile.holder.EditProfileHolder;
import app.broadcast.AppHolder;

import api.callbacks.ApiClient;
import api.callbacks.ProfileWriteCallback;

import app.image.ImageLoader;
import com.squareup.picasso.RequestCreator;

import model.City;

import java.io.ByteArrayOutputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import app.decoration.RecyclerStyler;
import account.AccountStore;
import session.SessionManager;
import app.ui.viewholder.ClassifiedViewHolder;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.PicassoEngine;

public class EditProfileActivity extends ErrorHandlingActivity {

	public static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$", Pattern.CASE_INSENSITIVE);
	/**
	 * Accepts 2 to 16 characters, each a letter, digit, underscore or CJK ideograph in the U+4E00
	 * to U+9FA5 range; CASE_INSENSITIVE also lets upper-case Latin letters through. "ab" passes,
	 * "a" is too short and "a-b" fails on the hyphen.
	 */
	public static final Pattern USERNAME_PATTERN = Pattern.compile(
			"^[a-z0-9_\u4e00-\u9fa5]{2,16}$", Pattern.CASE_INSENSITIVE);

	public ProgressBar progressBar;
	public RecyclerView recyclerView;

	/**
	 * Set only when the user picks a new photo; while null, the photo row shows the account's
	 * stored avatar and submit adds no avatar part.
	 */
	public Bitmap avatarBitmap;
	/**
	 * Working copies of the profile fields, seeded in onCreate and overwritten by row edits and
	 * picker results; submit reads these, not the views.
	 */
	public String email;
	public String username;
	public City city;
	public String phoneNumber;

	/**
	 * Back presses do nothing, so the cancel menu item with its confirmation dialog is the way out
	 * offered here.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Shows the spinner and hides the list when show is true, the reverse when false. Each view
	 * gets its final visibility at once and again in its animation's end listener, while its alpha
	 * fades over the platform's short animation time.
	 */
	public final void showProgress(final boolean show) {
		final int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
		recyclerView.animate().setDuration(animTime)
				.alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});

		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

		progressBar.animate().setDuration(animTime)
				.alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
	}

	/**
	 * Request codes match the starters in ProfileAdapter: 0 is the photo picker, 1 the city
	 * chooser and 2 the phone number screen. Cancelled results and null data leave the fields
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 0) {
			if (data == null) {
				return;
			}
			// Only the first selected image is used. avatarBitmap takes whatever ImageUtils
			// returns, and row 0 is redrawn only when that is non-null.
			List<Uri> selected = data.getParcelableArrayListExtra("extra_result_selection");
			if (selected.size() > 0) {
				avatarBitmap = ImageUtils.loadSquareThumbnail(selected.get(0));
				if (avatarBitmap != null) {
					recyclerView.getAdapter().notifyItemChanged(0);
				}
			}
		} else if (requestCode == 1) {
			if (data == null) {
				return;
			}
			city = CityActivity.getCityFromIntent(data);
			// Row 4 is the city row, so only it is rebound.
			recyclerView.getAdapter().notifyItemChanged(4);
		} else if (requestCode == 2) {
			if (data == null) {
				return;
			}
			phoneNumber = data.getStringExtra("co.ralmevan.assistant.phone_number");
			// The whole list is rebound, which includes row 6, the phone row.
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_profile);
		progressBar = ((ProgressBar) findViewById(R.id.edit_profile_progress_bar));
		recyclerView = ((RecyclerView) findViewById(R.id.edit_profile_recycler_view));

		recyclerView.setLayoutManager(
				new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		RecyclerStyler.style(this, recyclerView);

		// The adapter is attached before the fields below are read. Rows are bound on a later
		// layout pass, after onCreate returns, so they see the loaded values.
		ProfileAdapter adapter = new ProfileAdapter();
		recyclerView.setAdapter(adapter);

		// Requires AccountStore to hold an account with a profile; these four reads seed the
		// working copies that the rows and submit use.
		email = AccountStore.getInstance().account.getEmail();
		username = AccountStore.getInstance().account.getUsername();
		city = AccountStore.getInstance().account.getProfile().getCity();
		phoneNumber = AccountStore.getInstance().account.getProfile().getPhoneNumber();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		// Checks run in order and only the first failure is shown; nothing is sent unless email
		// and username both pass.
		if (itemID == R.id.menu_item_submit) {
			if (TextUtils.isEmpty(email)) {
				showError(getString(R.string.account_error_email_is_empty));
			} else if (!EMAIL_PATTERN.matcher(email).matches()) {
				showError(getString(R.string.account_error_invalid_email));
			} else if (TextUtils.isEmpty(username)) {
				showError(getString(R.string.account_error_username_is_empty));
			} else if (!USERNAME_PATTERN.matcher(username).matches()) {
				showError(getString(R.string.account_error_invalid_username));
			} else {
				// The spinner stays up when this branch returns. EditProfileSaveCallback is given
				// this activity and wrapped in ProfileWriteCallback, which receives the OkHttp
				// response.
				showProgress(true);
				ApiClient api = ApiClient.getInstance();
				// city must be non-null here. Its id is sent as a decimal string, so 12 becomes
				// "12".
				int cityId = city.getId();
				EditProfileSaveCallback callback = new EditProfileSaveCallback(this);

				MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
				bodyBuilder.setType(MultipartBody.FORM);
				bodyBuilder.addFormDataPart("email", email);
				bodyBuilder.addFormDataPart("username", username);
				bodyBuilder.addFormDataPart("city_id", Integer.toString(cityId));
				// phone_number is sent only when set; a null number leaves the part out.
				if (phoneNumber != null) {
					bodyBuilder.addFormDataPart("phone_number", phoneNumber);
				}
				if (avatarBitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 80 whatever format was picked,
					// then sent as a file part named avatar with filename avatar.jpg.
					avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					MultipartBody.Part avatarPart = MultipartBody.Part.createFormData("avatar", "avatar.jpg",
							RequestBody.create(ApiClient.IMAGE_MEDIA_TYPE, stream.toByteArray()));
					bodyBuilder.addPart(avatarPart);
				}

				Request.Builder requestBuilder = new Request.Builder();
				SessionManager.getInstance().getApiBaseUrl();
				requestBuilder.url("https://service.example/api/v4/me/");
				requestBuilder.method("POST", bodyBuilder.build());
				Request request = requestBuilder.build();
				// enqueue hands the request to OkHttp's dispatcher, so this method returns at once
				// with the spinner showing.
				Call call = api.client.newCall(request);
				call.enqueue(new ProfileWriteCallback(api, callback));
			}
			return true;
		} else if (itemID == R.id.menu_item_cancel) {
			AlertDialog.Builder builder
					= new AlertDialog.Builder(this);
			builder.setTitle(R.string.profile_confirm_cancel_edit);
			builder.setMessage(R.string.profile_message_cancel_edit);
			builder.setPositiveButton(R.string.yes, new EditProfileFinishClickListener(this));
			builder.setNegativeButton(R.string.no, new EditProfileNoopClickListener(this));
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lays out seven rows. Row 0 is the photo picker, and rows 2, 3, 4 and 6 are EditProfileHolder
	 * fields for email, username, city and phone. Rows 1 and 5 are ClassifiedViewHolder rows that
	 * onBindViewHolder leaves unbound.
	 */
	public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			SessionManager.getInstance().getSettings();
			int typePhotoPicker = 0;
			int typeEditText = 1;
			int typeTextView = 2;
			if (position == 0) {
				return typePhotoPicker;
			}
			if (position == 2 || position == 3 || position == 4 || position == 6) {
				return typeEditText;
			}
			return typeTextView;
		}

		@Override
		public int getItemCount() {
			SessionManager.getInstance().getSettings();
			// Five real rows plus two dummy rows gives 7. Changing this also means updating the
			// position checks in getItemViewType and onBindViewHolder.
			int NUM_ITEMS = 5;
			int NUM_DUMMY_ITEMS = 2;
			return NUM_DUMMY_ITEMS + NUM_ITEMS;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(EditProfileActivity.this);

			if (viewType == 0) {
				return new AccountPhotoHolder(inflater, parent);
			} else if (viewType == 1) {
				return new EditProfileHolder(inflater, parent);
			} else {
				return new ClassifiedViewHolder(inflater, parent);
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			int type = getItemViewType(position);
			if (type == 0) {
				AccountPhotoHolder holderPhoto = (AccountPhotoHolder) holder;
				holderPhoto.profileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				// A freshly picked bitmap takes precedence over the stored avatar URL; with
				// neither, the placeholder drawable is shown.
				if (avatarBitmap == null) {
					String avatarUrl = AccountStore.getInstance().account.getAvatarUrl();
					if (!TextUtils.isEmpty(avatarUrl)) {
						RequestCreator req = ImageLoader.load(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
						req.noFade();
						req.tag(AppHolder.getInstance().avatarTransformation);
						req.into(holderPhoto.accountImage, null);
					} else {
						holderPhoto.accountImage.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
					}

				} else {
					holderPhoto.accountImage.setImageBitmap(avatarBitmap);
				}
				holderPhoto.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens only after Dexter reports the storage permission
						// granted. onSameThread delivers the listener callbacks on the thread that
						// called check.
						Dexter.withActivity(EditProfileActivity.this)
								.withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.withListener(new PermissionListener() {
									@Override
									public void onPermissionGranted(PermissionGrantedResponse response) {
										EditProfileActivity activity = EditProfileActivity.this;
										SelectionCreator selection = Matisse.from(activity)
												.choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF));
										selection.theme(R.style.AppMatisseTheme);
										selection.countable(false);
										selection.maxSelectable(1);
										PicassoEngine engine = new PicassoEngine();
										selection.imageEngine(engine);
										// The result returns to onActivityResult with request code
										// 0 and is read from the extra_result_selection list.
										Intent intent = new Intent(EditProfileActivity.this, AppMatisseActivity.class);
										startActivityForResult(intent, 0);
									}

									@Override
									public void onPermissionDenied(PermissionDeniedResponse response) {
										AlertDialog.Builder builder
												= new AlertDialog.Builder(EditProfileActivity.this);
										builder.setTitle(R.string.error);
										builder.setMessage(R.string.photo_permission_error);
										// The settings button opens this app's system details
										// page, addressed by its package name, where the
										// permission can be granted by hand.
										builder.setPositiveButton(R.string.setting,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														Intent intent = new Intent();
														intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
														Uri uri = Uri.fromParts("package", getPackageName(), null);
														intent.setData(uri);
														startActivity(intent);
													}
												});
										builder.setNegativeButton(R.string.cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {

													}
												});
										builder.setIcon(android.R.drawable.ic_dialog_alert);
										builder.show();
									}

									@Override
									public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
										// No rationale is shown; the request goes straight on to
										// the system prompt.
										token.continuePermissionRequest();
									}
								}).onSameThread().check();


					}
				});
			} else if (type == 1) {
				// Holders of this type are reused across rows 2, 3, 4 and 6, so the email,
				// username and city branches each set focusability and text colour explicitly.
				// They don't rely on whatever the holder's previous row left behind.
				EditProfileHolder holderInput = (EditProfileHolder) holder;
				holderInput.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holderInput.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				if (position == 2) {
					holderInput.bind(getString(R.string.account_prompt_email), email, getString(R.string.profile_prompt_email));
					// A locked email is greyed out and not focusable, and no edit listener is
					// attached, so email keeps the value loaded in onCreate.
					if (AccountStore.getInstance().account.getProfile().isEmailLocked()) {
						holderInput.editText.setFocusable(false);
						holderInput.editText.setFocusableInTouchMode(false);
						holderInput.editText.setTextColor(getResources().getColor(R.color.colorDisabledText));
					} else {
						holderInput.editText.setFocusable(true);
						holderInput.editText.setFocusableInTouchMode(true);
						holderInput.editText.setTextColor(getResources().getColor(R.color.colorAttributeText));
						// Each edit writes straight into the activity's email field, which submit
						// later validates.
						holderInput.listener = new EditProfileHolder.OnFieldEditedListener() {
							@Override
							public void onFieldEdited(EditText editText, String text) {
								email = text;
							}
						};
					}
				} else if (position == 3) {
					holderInput.bind(getString(R.string.account_prompt_username), username, getString(R.string.profile_prompt_username));
					holderInput.editText.setFocusable(true);
					holderInput.editText.setFocusableInTouchMode(true);
					holderInput.editText.setTextColor(getResources().getColor(R.color.colorAttributeText));
					holderInput.listener = new EditProfileHolder.OnFieldEditedListener() {
						@Override
						public void onFieldEdited(EditText editText, String text) {
							username = text;
						}
					};
				} else if (position == 4) {
					// city must be non-null for getName. The field can't be typed into; tapping it
					// opens CityActivity with request code 1, and the chevron marks the row as a
					// picker.
					holderInput.bind(getString(R.string.account_prompt_city), city.getName(), getString(R.string.account_prompt_city));
					holderInput.editText.setFocusable(false);
					holderInput.editText.setFocusableInTouchMode(false);
					holderInput.editText.setTextColor(getResources().getColor(R.color.colorAttributeText));
					holderInput.editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = CityActivity.createIntent(EditProfileActivity.this);
							startActivityForResult(intent, 1);
						}
					});
					holderInput.chevronView.setVisibility(View.VISIBLE);
				} else {
					// Reached only for row 6. The number is chosen in PhoneNumberActivity, started
					// with request code 2, and comes back through onActivityResult.
					holderInput.bind(getString(R.string.profile_phone), phoneNumber, getString(R.string.profile_prompt_phone));
					holderInput.editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = PhoneNumberActivity.createIntent(EditProfileActivity.this, false);
							startActivityForResult(intent, 2);
						}
					});
					holderInput.chevronView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
