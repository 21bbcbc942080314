/*
 * A dialog for entering or editing an FTP/FTPS, SFTP, SMB or WebDAV server and connecting to it.
 * onAttach reads the arguments: action 1 is a new connection reported to MainActivity's listener,
 * action 2 edits a saved connection loaded by key from ConnectionFactory. onCreateDialog inflates
 * the form, shows or hides sections by location, and pre-fills it when editing. onStart wires the
 * OK button to validate the input, split the host field into host and root path, show a progress
 * dialog and call connect. connect builds a ServerConnectionInfo for the location's
 * ConnectionFactory; success closes the dialog, failure shows a toast and leaves it open.
 */
package com.zaldenex.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaldenex.filemanager.FileLocation2;
import com.zaldenex.filemanager.activity.MainActivity;
import com.zaldenex.filemanager.data.ServerConnectionInfo;
import com.zaldenex.filemanager.file.ConnectionFactory;
import com.zaldenex.filemanager.file.NodeUtils;
import com.zaldenex.filemanager.fragment.RemoteListFragment;
import com.zaldenex.filemanager.listener.ConnectionListener;
import com.zaldenex.filemanager.listener.SimpleClickListener;
import com.zaldenex.filemanager.widget.CharsetAdapter;
import com.fenvoLio.fileManagerPro.R;

public class ServerDialogFragment extends android.app.DialogFragment {

	/** ロケーション. */
	private FileLocation2 location;

	/** ドメイン入力欄 */
	private EditText domainInput;
	/** ホスト入力欄 */
	private EditText hostInput;
	/** ポート入力欄 */
	private EditText portInput;
	/** ユーザ名入力欄 */
	private EditText usernameInput;
	/** パスワード入力欄 */
	private EditText passwordInput;
	/** 表示名入力欄 */
	private EditText displayInput;
	/** ポートのデフォルト値 */
	private int port;
	/**
	 * Optional SMB host from the arguments; when present it is pre-filled, the domain row stays
	 * hidden and focus moves to the username.
	 */
	private String host;

	/** アクティブモード */
	private boolean activeMode;
	/** Implicitモード */
	private boolean implicitMode;
	/** 匿名モード */
	private boolean anonymousMode;

	/**
	 * WebDAV scheme choice. It is set true when the WebDAV form is built, then updated by the
	 * radio listeners and by a full URL typed into the host field.
	 */
	private boolean httpsEnabled;

	/** プログレスダイアログ */
	private ProgressDialog progressDialog;

	/** リスナー */
	private ConnectionListener listener;

	/** アクション。1: 新規接続, 2: ブックマークの編集 */
	private int action;

	/**
	 * The saved connection being edited; it is loaded only for action 2.
	 */
	private ServerConnectionInfo connectionInfo;

	/**
	 * Key of the saved connection; connect reuses it as the driver id when reconnecting an edited
	 * entry.
	 */
	private int locationKey;

	private RadioButton httpRadio;

	private RadioButton httpsRadio;

	/**
	 * FTPS flag for FTP: taken from "is_ftps" for a new connection, or from the saved info when
	 * editing. It selects the title, the implicit/explicit radios and the security section.
	 */
	private boolean secure;

	/**
	 * Assigned only for FTP, so only FTP code paths read it.
	 */
	private Spinner charsetSpinner;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Action values other than 1 or 2 leave both listener and connectionInfo unset.
		action = getArguments().getInt("action");
		host = getArguments().getString("host");
		port = getArguments().getInt("port");
		location = (FileLocation2) getArguments().getSerializable("location");
		if (action == 1) {
			if (activity instanceof MainActivity) {
				// Only a MainActivity host supplies the listener that receives a successful new
				// connection.
				listener = ((MainActivity) activity).getConnectionListener();
			}
			if (location == FileLocation2.FTP) {
				secure = getArguments().getBoolean("is_ftps");
			}
		} else if (action == 2) {
			locationKey = getArguments().getInt("location_key");
			// Loaded here, before onCreateDialog builds the dialog, because the action 2 branch there reads
			// it without a null check.
			connectionInfo = getConnectionInfo(location, locationKey);
			if (location == FileLocation2.FTP) {
				secure = connectionInfo.isSecure();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	int getLocationTitleRes() {
		int titleRes = 0;
		// Unlisted locations keep 0.
		switch (location) {
		case FTP:
			if (secure) {
				titleRes = R.string.location_ftps;
			} else {
				titleRes = R.string.location_ftp;
			}
			break;
		case SFTP:
			titleRes = R.string.location_sftp;
			break;
		case SMB:
			titleRes = R.string.location_lan;
			break;
		case WEBDAV:
			titleRes = R.string.location_webdav;
			break;
		}
		return titleRes;
	}
	
	private int parsePort() {
		// Falls back to 443 when the port field is empty or not a number, e.g. "" or "8a". The
		// WebDAV radio listeners compare this result against 443 and 80.
		int myPort = 443;
		try {
			myPort = Integer.parseInt(portInput.getText().toString().trim());
		} catch (NumberFormatException e) {
			// do nothing
		}
		return myPort;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// DialogBuilder
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View layout = inflater.inflate(R.layout.dialog_server, null);
		domainInput = (EditText) layout.findViewById(R.id.server_domain);
		hostInput = (EditText) layout.findViewById(R.id.server_host);
		portInput = (EditText) layout.findViewById(R.id.server_port);
		usernameInput = (EditText) layout.findViewById(R.id.server_username);
		passwordInput = (EditText) layout.findViewById(R.id.server_password);
		displayInput = (EditText) layout.findViewById(R.id.server_display);

		hostInput.requestFocus();
		// getInt gives 0 when no "port" argument is present; for SMB the port row is hidden
		// anyway.
		portInput.setText(String.valueOf(port));
		if (location == FileLocation2.SMB) {
			if (host == null) {
				layout.findViewById(R.id.server_layout_domain).setVisibility(View.VISIBLE);
			} else {
				hostInput.setText(host);
				usernameInput.requestFocus();
			}
			layout.findViewById(R.id.server_layout_port).setVisibility(View.GONE);
			hostInput.setHint(R.string.dialog_hint_host_and_root);
		}

		// Active and passive are paired radios, and each listener writes activeMode, so the field
		// follows whichever one changes.
		if (location == FileLocation2.FTP) {
			((RadioButton) layout.findViewById(R.id.server_mode_active))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							activeMode = isChecked;
						}
					});
			((RadioButton) layout.findViewById(R.id.server_mode_passive))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							activeMode = !isChecked;
						}
					});
			charsetSpinner = (Spinner) layout.findViewById(R.id.server_charset);
			charsetSpinner.setAdapter(new CharsetAdapter(getActivity()));
		}

		// The implicit/explicit listeners are attached only for FTPS, so for plain FTP
		// implicitMode stays false.
		if (location == FileLocation2.FTP && secure) {
			((RadioButton) layout.findViewById(R.id.server_mode_implicit))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							implicitMode = isChecked;
						}
					});
			((RadioButton) layout.findViewById(R.id.server_mode_explicit))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							implicitMode = !isChecked;
						}
					});
		}

		if (location == FileLocation2.WEBDAV) {
			httpRadio = (RadioButton) layout.findViewById(R.id.server_encryption_http);
			httpsRadio = (RadioButton) layout.findViewById(R.id.server_encryption_https);

			httpsEnabled = true;
			
			httpRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					httpsEnabled = !isChecked;
					// The port is swapped only while the field still holds the other scheme's
					// default. Switching to HTTP with 443, or with an empty field that parsePort
					// reads as 443, gives 80; a custom 8443 is left alone.
					if (!httpsEnabled && parsePort() == 443) {
						portInput.setText("80");
					}
				}
			});

			httpsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					httpsEnabled = isChecked;
					if (httpsEnabled && parsePort() == 80) {
						portInput.setText("443");
					}
				}
			});
			// WebDAV hides the anonymous row; every other location hides the encryption row
			// instead.
			layout.findViewById(R.id.server_layout_anonymous).setVisibility(View.GONE);

		} else {
			layout.findViewById(R.id.server_layout_encryption).setVisibility(View.GONE);
		}

		CheckBox anonymousCb = (CheckBox) layout.findViewById(R.id.server_anonymous);
		// Anonymous mode disables the credential inputs, and onClicked then replaces the username
		// with "anonymous".
		anonymousCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				anonymousMode = isChecked;
				usernameInput.setEnabled(!isChecked);
				passwordInput.setEnabled(!isChecked);
			}
		});

		if (action == 2) {
			// 既存のブックマークデータの編集
			domainInput.setText(connectionInfo.getDomain());
			String hostAndRoot;
			// The host field shows host and root together, e.g. "nas" plus "/share" gives
			// "nas/share"; OK splits them again at the first slash.
			if (!TextUtils.isEmpty(connectionInfo.getRootPath())) {
				hostAndRoot = connectionInfo.getHost() + connectionInfo.getRootPath();
			} else {
				hostAndRoot = connectionInfo.getHost();
			}
			hostInput.setText(hostAndRoot);
			usernameInput.setText(connectionInfo.getUsername());
			passwordInput.setText(connectionInfo.getPassword());
			if (!TextUtils.isEmpty(connectionInfo.getDisplayName()) && !connectionInfo.getDisplayName().equals(hostAndRoot)) {
				// 表示名がhost_and_rootと同じ場合は入力欄に表示しない
				displayInput.setText(connectionInfo.getDisplayName());
			}

			portInput.setText(String.valueOf(connectionInfo.getPort()));
			// A saved entry with username "anonymous" and an empty password appears as the checked
			// anonymous box with empty fields; checking the box also runs its listener.
			if (location != FileLocation2.WEBDAV && "anonymous".equals(connectionInfo.getUsername()) && TextUtils.isEmpty(connectionInfo.getPassword())) {
				usernameInput.setText("");
				passwordInput.setText("");
				anonymousCb.setChecked(true);
			}

			// Checking these radios runs their listeners, which set activeMode and implicitMode;
			// for plain FTP no implicit listener is attached.
			if (location == FileLocation2.FTP) {
				((RadioButton) layout.findViewById(R.id.server_mode_active)).setChecked(connectionInfo.isActiveMode());
				((RadioButton) layout.findViewById(R.id.server_mode_passive)).setChecked(!connectionInfo.isActiveMode());
				((RadioButton) layout.findViewById(R.id.server_mode_implicit)).setChecked(connectionInfo.isImplicitMode());
				((RadioButton) layout.findViewById(R.id.server_mode_explicit)).setChecked(!connectionInfo.isImplicitMode());
				
				selectCharset(charsetSpinner, connectionInfo.getCharset());
			} else if (location == FileLocation2.WEBDAV) {
				// These calls run the WebDAV listeners, which can rewrite the port already filled
				// in, e.g. a saved HTTP entry on 443 is shown with 80.
				httpsRadio.setChecked(connectionInfo.isSecure());
				httpRadio.setChecked(!connectionInfo.isSecure());
			}
		}

		// Buttons get null handlers here; onStart() attaches the real ones to the buttons.
		android.app.AlertDialog dialog = builder.setView(layout).setTitle(getLocationTitleRes())
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(R.string.menu_more, null).create();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Listeners set directly on the buttons replace AlertDialog's own dismissing handler, so
		// the dialog stays open on invalid input and while connecting. getDialog can be null, in
		// which case nothing is wired.
		android.app.AlertDialog a = (android.app.AlertDialog) getDialog();

		if (a != null) {
			a.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SimpleClickListener() {

				// A host is required. Unless anonymous, a username is required, and so is a
				// password, except for the username "guest" in any case or for SMB. Only the first
				// failure gets a toast.
				private boolean validateInput(String hostAndRoot, String username, String password,
						boolean anonymous) {
					boolean valid = true;
					if (TextUtils.isEmpty(hostAndRoot)) {
						Toast.makeText(ServerDialogFragment.this.getContext(), R.string.enter_host, Toast.LENGTH_LONG).show();
						valid = false;
					} else if (!anonymous) {
						if (TextUtils.isEmpty(username)) {
							Toast.makeText(ServerDialogFragment.this.getContext(), R.string.invalid_username_password, Toast.LENGTH_LONG).show();
							valid = false;
						} else if (!TextUtils.isEmpty(password) || "guest".equalsIgnoreCase(username)
								|| location == FileLocation2.SMB) {
							// SMBではパスワードはなしでもいい
							valid = true;
						} else {
							Toast.makeText(ServerDialogFragment.this.getContext(), R.string.invalid_username_password, Toast.LENGTH_LONG).show();
							valid = false;
						}
					} else {
						valid = true;
					}
					return valid;
				}

				@Override
				public void onClicked(View v) {
					String domain = domainInput.getText().toString().trim();
					String hostAndRoot = hostInput.getText().toString().trim();
					String displayName = displayInput.getText().toString().trim();
					String username = usernameInput.getText().toString().trim();
					String password = passwordInput.getText().toString().trim();

					// Stays 0 when the port field is empty; the failure toast then leaves the port
					// out.
					int port = 0;

					// Only the username is overridden; whatever text remains in the password field
					// is still sent.
					if (anonymousMode) {
						username = "anonymous";
					}

					if (validateInput(hostAndRoot, username, password, anonymousMode)) {
						// ポート
						if (!TextUtils.isEmpty(portInput.getText().toString().trim())) {
							port = parsePort();
						}
						if (location == FileLocation2.WEBDAV && hostAndRoot.startsWith("http")) {
							// use full URI
							boolean specifiedSecurity = false;
							Uri uri = Uri.parse(hostAndRoot);
							String protocol = uri.getScheme();
							int specifiedPort = uri.getPort();
							if ("http".equals(protocol)) {
								if (port == 443) {
									// Default HTTPS port
									port = 80;
								}
								httpsEnabled = false;
								specifiedSecurity = true;
							} else if ("https".equals(protocol)) {
								if (port == 80) {
									// Default HTTP port
									port = 443;
								}
								httpsEnabled = true;
								specifiedSecurity = true;
							}
							
							if (specifiedPort != -1) {
								port = specifiedPort;
							}
							
							if (specifiedSecurity) {
								// Uri.getHost drops any user info and port, and getPath keeps its
								// leading slash, so the later split still finds the root path.
								hostAndRoot = uri.getHost() + uri.getPath();
								hostInput.setText(hostAndRoot);
								httpRadio.setChecked(!httpsEnabled);
								httpsRadio.setChecked(httpsEnabled);
								portInput.setText(String.valueOf(port));
							}
						}

						String charset = null;
						if (location == FileLocation2.FTP) {
							charset = getSelectedCharset();
						}

						// An empty display name falls back to the host field's text, after any URL
						// rewrite.
						if (TextUtils.isEmpty(displayName)) {
							displayName = hostAndRoot;
						}

						String host = hostAndRoot;
						String rootPath = null;

						// remove a leading double slash
						host = stripLeadingSlashes(host);

						// The text is split at the first slash: "nas/share/docs" gives host "nas"
						// and root "/share/docs", which is then normalised. Without a slash,
						// rootPath stays null.
						if (host.contains("/")) {
							int index = host.indexOf("/");
							rootPath = host.substring(index);
							host = host.substring(0, index);
							if (rootPath != null) {
								rootPath = NodeUtils.normalizePath(rootPath);
							}
						}

						// The progress dialog is shown before connecting and is closed in both the
						// success and the failure callback.
						showConnectingDialog();
						connect(domain, host, port, username, password, rootPath, displayName, activeMode, implicitMode, httpsEnabled,
								charset);
					}
				}
			});

			// "More" reveals the advanced rows and then hides itself, so they cannot be collapsed
			// again.
			final Button button = a.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
			button.setOnClickListener(new SimpleClickListener() {
				@Override
				public void onClicked(View v) {
					showAdvancedOptions();
					button.setVisibility(View.GONE);
				}

			});
		}
	}

	private String getSelectedCharset() {
		// Assumes the spinner holds CharsetAdapter items, which is true only for FTP, the only
		// caller.
		return ((CharsetAdapter.CharsetItem) charsetSpinner.getSelectedItem()).getName();
	}

	private void selectCharset(Spinner spinner, String charset) {
		// The first entry is used when the charset is null or is not found by indexOf.
		int position = 0;
		if (charset != null) {
			CharsetAdapter.CharsetItem selectedItem = CharsetAdapter.CharsetItem.fromName(charset);
			int index = CharsetAdapter.getCharsetItems(getContext()).indexOf(selectedItem);
			if (index >= 0) {
				position = index;
			}
		}
		spinner.setSelection(position);
	}

	/**
	 * 高度な設定の表示を行う。
	 */
	private void showAdvancedOptions() {
		// FTP adds the mode and encoding rows, plus the security row for FTPS; every location gets
		// the display-name row.
		if (location == FileLocation2.FTP) {
			getDialog().findViewById(R.id.server_layout_mode).setVisibility(View.VISIBLE);
			if (secure) {
				getDialog().findViewById(R.id.server_layout_security).setVisibility(View.VISIBLE);
			}
			getDialog().findViewById(R.id.server_layout_encoding).setVisibility(View.VISIBLE);
		}
		getDialog().findViewById(R.id.server_layout_diaplay).setVisibility(View.VISIBLE);
	}

	/**
	 * 接続中ダイアログを表示する。
	 */
	private void showConnectingDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.dialog_msg_connecting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * 接続中ダイアログを閉じる。
	 */
	private void dismissConnectingDialog() {
		// The null check turns a second call into a no-op. If dismiss throws
		// IllegalArgumentException, e.g. because the window is no longer attached, the reference
		// is kept and the error ignored.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (IllegalArgumentException e) {
				// 無視する
			}
		}
	}

	/**
	 * 先頭の「//」を削除する。
	 */
	private String stripLeadingSlashes(String host) {
		// Strips exactly one "//" prefix: "//nas/share" becomes "nas/share", and "///x" becomes
		// "/x". Null is returned unchanged.
		if (host != null && host.startsWith("//")) {
			return host.substring(2);
		} else {
			return host;
		}
	}

	private void connect(String domain, String host, int port, String username, String password,
			String rootPath, String displayName, boolean activeMode, boolean implicitMode,
			boolean httpsEnabled, String charset) {

		ConnectionListener connectionListener = new ConnectionListener() {

			// Only the variant with a driver id does any work.
			@Override
			public void onConnected(FileLocation2 location) {
			}

			@Override
			public void onConnected(FileLocation2 l, int driverId) {
				dismissConnectingDialog();
				// New connections go to MainActivity's listener, and for SMB any dialog tagged
				// "chooseSmb" is closed as well; edited ones go to the target RemoteListFragment.
				if (action == 1) {
					listener.onConnected(l, driverId);
					if (location == FileLocation2.SMB) {
						// SMBホスト選択画面を閉じる
						android.app.FragmentManager fm = ServerDialogFragment.this.getFragmentManager();
						if (fm != null) {
							android.app.Fragment f = fm.findFragmentByTag("chooseSmb");
							if (f != null) {
								((android.app.DialogFragment) f).dismissAllowingStateLoss();
							}
						}
					}
				} else if (action == 2) {
					if (ServerDialogFragment.this.getTargetFragment() instanceof RemoteListFragment) {
						((RemoteListFragment) ServerDialogFragment.this.getTargetFragment()).onLocationEdited(l, driverId);
					}
				}
				// The state-loss variant still closes the dialog when the callback arrives after
				// the activity has saved its state.
				ServerDialogFragment.this.dismissAllowingStateLoss();
			}

			@Override
			public void onConnectionFailed(FileLocation2 l, String host, int port, String username) {
				dismissConnectingDialog();
				// The toast is skipped once the fragment is detached; otherwise the form stays
				// open for another try.
				if (ServerDialogFragment.this.isAdded()) {
					String hostAndPort;
					// A port of 0 or less is left out: "nas" instead of "nas:21".
					if (port > 0) {
						hostAndPort = host + ":" + port;
					} else {
						hostAndPort = host;
					}
					Toast.makeText(ServerDialogFragment.this.getActivity(),
							ServerDialogFragment.this.getString(R.string.connection_failed_with_user, hostAndPort, username),
							Toast.LENGTH_LONG).show();
				}
			}

		};

		// -100 marks a new connection and the saved key marks an edit; -1 is left only for other
		// action values.
		int driverId = -1;
		if (action == 1) {
			// 新規接続
			driverId = -100;
		} else if (action == 2) {
			driverId = locationKey;
		}

		ServerConnectionInfo connectionInfo = new ServerConnectionInfo();
		connectionInfo.setDomain(domain);
		connectionInfo.setHost(host);
		connectionInfo.setPort(port);
		connectionInfo.setUsername(username);
		connectionInfo.setPassword(password);
		connectionInfo.setRootPath(rootPath);
		connectionInfo.setDisplayName(displayName);

		if (location == FileLocation2.SMB) {
			int hpIndex;
			// ドメインなし、ログイン入力設定有りの場合はドメインが含まれる可能性
			if (TextUtils.isEmpty(domain) && (hpIndex = username.indexOf('\\')) > 0) {
				connectionInfo.setDomain(username.substring(0, hpIndex));
				connectionInfo.setUsername(username.substring(hpIndex + 1));
			}
		} else if (location == FileLocation2.FTP) {
			connectionInfo.setActiveMode(activeMode);
			connectionInfo.setImplicitMode(implicitMode);
			connectionInfo.setCharset(charset);
			// The FTPS flag comes from secure, set in onAttach, not from any control in the form.
			if (secure) {
				connectionInfo.setSecure(true);
			} else {
				connectionInfo.setSecure(false);
			}

		} else if (location == FileLocation2.SFTP) {

		} else if (location == FileLocation2.WEBDAV) {
			// For WebDAV, both secure and useHttps follow the scheme chosen in the form or in a
			// typed URL.
			connectionInfo.setSecure(httpsEnabled);
			if (httpsEnabled) {
				connectionInfo.setUseHttps(true);
			} else {
				connectionInfo.setUseHttps(false);
			}
		}
		
		// The factory for this location makes the connection, and its outcome arrives through
		// connectionListener above.
		ConnectionFactory.getInstance(getActivity(), location).connect(driverId, connectionInfo, connectionListener, true);

	}

	/**
	 * Called from onAttach for action 2, before the dialog is built, to look up the saved
	 * connection by its key.
	 */
	ServerConnectionInfo getConnectionInfo(FileLocation2 location, int connectionKey) {
		return ConnectionFactory.getInstance(getActivity(), location).getConnectionInfo(connectionKey);
	}

}
