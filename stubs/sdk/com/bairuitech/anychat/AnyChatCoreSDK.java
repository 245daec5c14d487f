/*
 * Stand-in for the AnyChat SDK (com.bairuitech.anychat): the audio/video chat client and, in
 * place of its server, one process-wide registry of logged-in users and the room each is in.
 * There is no network and no media: Connect always succeeds (address and port are only kept),
 * Login succeeds with any password and gets a new user id, and every AnyChatCoreSDK object in
 * the process is a client of the same registry, so two objects logged in to the same room see
 * each other (GetOnlineUser, GetUserName, user-at-room and private chat messages). Camera, speaker,
 * volume and video position calls only record state, which GetCameraState, GetUserVideoWidth/
 * Height, QueryUserStateInt and AudioGetVolume then report.
 *
 * All callbacks are posted to the main looper, in call order, to the listener set at delivery.
 * Error codes: 0 = success; ERR_NOT_LOGGED_IN for EnterRoom before Login; ERR_REFUSED in the
 * private-chat echo when the request is declined.
 *
 * Test-facing extras (not in the SDK): GetUserId(), GetRoomId(), PrivateChatRequest/Exit (real
 * SDK calls the app does not make; a test's second client uses them to invite the app's user),
 * SetUserStateInt (the server-side user state, e.g. 5 = user level, that QueryUserStateInt reads),
 * and ResetServer() to clear the registry between tests.
 */
package com.bairuitech.anychat;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnyChatCoreSDK {

	public static final int ERR_NOT_LOGGED_IN = 1;
	public static final int ERR_REFUSED = 2;

	/** QueryUserStateInt info names computed from the recorded state. */
	private static final int USERSTATE_CAMERA = 1;
	private static final int USERSTATE_HOLDMIC = 2;

	/** SDK options 38/39: local video width/height; used for GetUserVideoWidth/Height. */
	private static final int OPTION_VIDEO_WIDTH = 38;
	private static final int OPTION_VIDEO_HEIGHT = 39;

	public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();

	public AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();
	public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();

	// ---- the shared "server" ----
	private static final Object LOCK = new Object();
	private static final Map<Integer, Integer> sdkOptions = new HashMap<Integer, Integer>();
	private static final Map<Integer, AnyChatCoreSDK> sessions = new LinkedHashMap<Integer, AnyChatCoreSDK>();
	private static final Map<Integer, Map<Integer, Integer>> userStates = new HashMap<Integer, Map<Integer, Integer>>();
	private static int nextUserId = 1;
	private static int nextRequestId = 1;

	// ---- this client ----
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AnyChatBaseEvent baseEvent;
	private AnyChatTextMsgEvent textMsgEvent;
	private AnyChatPrivateChatEvent privateChatEvent;
	private boolean initialized;
	private boolean connected;
	private String serverAddr;
	private int serverPort;
	private int userId;
	private String userName;
	private int roomId = -1;
	private int chatMode;
	private boolean cameraOpen;
	private boolean speakOpen;
	private final Set<Integer> remoteCameras = new HashSet<Integer>();
	private final Set<Integer> remoteSpeakers = new HashSet<Integer>();
	private final Set<Integer> privatePeers = new HashSet<Integer>();
	private final Map<Integer, Integer> volumes = new HashMap<Integer, Integer>();
	private final Map<Integer, Surface> videoPositions = new HashMap<Integer, Surface>();
	private String videoCapture;

	public static int SetSDKOptionInt(int optname, int optvalue) {
		synchronized (LOCK) {
			sdkOptions.put(optname, optvalue);
		}
		return 0;
	}

	public static int GetSDKOptionInt(int optname) {
		synchronized (LOCK) {
			Integer value = sdkOptions.get(optname);
			return value == null ? 0 : value;
		}
	}

	public int InitSDK(int osver, int flags) {
		initialized = true;
		return 0;
	}

	public void SetBaseEvent(AnyChatBaseEvent e) {
		baseEvent = e;
	}

	public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
		textMsgEvent = e;
	}

	public void SetPrivateChatEvent(AnyChatPrivateChatEvent e) {
		privateChatEvent = e;
	}

	public int Connect(String serverAddr, int port) {
		this.serverAddr = serverAddr;
		this.serverPort = port;
		connected = true;
		post(new Runnable() {
			public void run() {
				if (baseEvent != null) {
					baseEvent.OnAnyChatConnectMessage(true);
				}
			}
		});
		return 0;
	}

	/** Logs in under a new user id (the password is not checked). Logs out a previous login first. */
	public int Login(String name, String password) {
		if (userId != 0) {
			Logout();
		}
		final int id;
		synchronized (LOCK) {
			id = nextUserId++;
			userId = id;
			userName = name;
			sessions.put(id, this);
		}
		post(new Runnable() {
			public void run() {
				if (baseEvent != null) {
					baseEvent.OnAnyChatLoginMessage(id, 0);
				}
			}
		});
		return 0;
	}

	/**
	 * Enters the room (leaving another one first). Reports the entry and the room's user count
	 * (this user included) to this client, and this user's arrival to the others in the room.
	 */
	public int EnterRoom(final int dwRoomId, String password) {
		if (userId == 0) {
			post(new Runnable() {
				public void run() {
					if (baseEvent != null) {
						baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, ERR_NOT_LOGGED_IN);
					}
				}
			});
			return ERR_NOT_LOGGED_IN;
		}
		if (roomId != -1 && roomId != dwRoomId) {
			LeaveRoom(-1);
		}
		final List<AnyChatCoreSDK> others;
		final int count;
		synchronized (LOCK) {
			roomId = dwRoomId;
			others = othersInRoom();
			count = others.size() + 1;
		}
		post(new Runnable() {
			public void run() {
				if (baseEvent != null) {
					baseEvent.OnAnyChatEnterRoomMessage(dwRoomId, 0);
				}
			}
		});
		post(new Runnable() {
			public void run() {
				if (baseEvent != null) {
					baseEvent.OnAnyChatOnlineUserMessage(count, dwRoomId);
				}
			}
		});
		final int me = userId;
		for (final AnyChatCoreSDK other : others) {
			other.post(new Runnable() {
				public void run() {
					if (other.baseEvent != null) {
						other.baseEvent.OnAnyChatUserAtRoomMessage(me, true);
					}
				}
			});
		}
		return 0;
	}

	/** Leaves the current room (any id, -1 included, means the current one). */
	public int LeaveRoom(int dwRoomId) {
		if (roomId == -1) {
			return 0;
		}
		final List<AnyChatCoreSDK> others;
		synchronized (LOCK) {
			others = othersInRoom();
			roomId = -1;
		}
		final int me = userId;
		for (final AnyChatCoreSDK other : others) {
			final boolean wasPeer = privatePeers.contains(other.userId);
			other.privatePeers.remove(me);
			other.post(new Runnable() {
				public void run() {
					if (wasPeer && other.privateChatEvent != null) {
						other.privateChatEvent.OnAnyChatPrivateExitMessage(me, 0);
					}
					if (other.baseEvent != null) {
						other.baseEvent.OnAnyChatUserAtRoomMessage(me, false);
					}
				}
			});
		}
		privatePeers.clear();
		remoteCameras.clear();
		remoteSpeakers.clear();
		return 0;
	}

	public int Logout() {
		LeaveRoom(-1);
		synchronized (LOCK) {
			if (userId != 0) {
				sessions.remove(userId);
			}
			userId = 0;
			userName = null;
		}
		cameraOpen = false;
		speakOpen = false;
		return 0;
	}

	public int Release() {
		Logout();
		connected = false;
		initialized = false;
		baseEvent = null;
		textMsgEvent = null;
		privateChatEvent = null;
		return 0;
	}

	/** The ids of the other users in this client's room (empty when not in a room). */
	public int[] GetOnlineUser() {
		synchronized (LOCK) {
			if (roomId == -1) {
				return new int[0];
			}
			List<AnyChatCoreSDK> others = othersInRoom();
			int[] ids = new int[others.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = others.get(i).userId;
			}
			return ids;
		}
	}

	/** The login name of a logged-in user (-1 = this client's user); "" for an unknown id. */
	public String GetUserName(int dwUserId) {
		AnyChatCoreSDK session = sessionOf(dwUserId);
		return session == null ? "" : session.userName;
	}

	/**
	 * 1 = camera state (as GetCameraState), 2 = speaking (1/0); any other info name is read from
	 * the server-side state set with SetUserStateInt (0 when unset).
	 */
	public int QueryUserStateInt(int dwUserId, int infoname) {
		int id = resolve(dwUserId);
		if (infoname == USERSTATE_CAMERA) {
			return GetCameraState(id);
		}
		if (infoname == USERSTATE_HOLDMIC) {
			AnyChatCoreSDK session = sessionOf(id);
			return session != null && session.speakOpen ? 1 : 0;
		}
		synchronized (LOCK) {
			Map<Integer, Integer> states = userStates.get(id);
			Integer value = states == null ? null : states.get(infoname);
			return value == null ? 0 : value;
		}
	}

	public int ChangeChatMode(int mode) {
		chatMode = mode;
		return 0;
	}

	/**
	 * Answers a private chat request from dwUserId (accept 1 = yes). The requester gets
	 * OnAnyChatPrivateEchoMessage(thisUser, 0) or (thisUser, ERR_REFUSED); on yes both are in a
	 * private chat.
	 */
	public int PrivateChatEcho(int dwUserId, int dwRequestId, int bAccept) {
		final AnyChatCoreSDK requester = sessionOf(dwUserId);
		if (requester == null || userId == 0) {
			return -1;
		}
		final boolean accepted = bAccept == 1;
		if (accepted) {
			privatePeers.add(requester.userId);
			requester.privatePeers.add(userId);
		}
		final int me = userId;
		requester.post(new Runnable() {
			public void run() {
				if (requester.privateChatEvent != null) {
					requester.privateChatEvent.OnAnyChatPrivateEchoMessage(me, accepted ? 0 : ERR_REFUSED);
				}
			}
		});
		return 0;
	}

	/** Test-facing (real SDK call): asks a user in the same room for a private chat. */
	public int PrivateChatRequest(int dwUserId) {
		final AnyChatCoreSDK target = sessionOf(dwUserId);
		if (target == null || userId == 0 || roomId == -1 || target.roomId != roomId) {
			return -1;
		}
		final int requestId;
		synchronized (LOCK) {
			requestId = nextRequestId++;
		}
		final int me = userId;
		target.post(new Runnable() {
			public void run() {
				if (target.privateChatEvent != null) {
					target.privateChatEvent.OnAnyChatPrivateRequestMessage(me, requestId);
				}
			}
		});
		return 0;
	}

	/** Test-facing (real SDK call): ends the private chat with a user, who is told so. */
	public int PrivateChatExit(int dwUserId) {
		final AnyChatCoreSDK peer = sessionOf(dwUserId);
		if (peer == null) {
			return -1;
		}
		privatePeers.remove(peer.userId);
		peer.privatePeers.remove(userId);
		final int me = userId;
		peer.post(new Runnable() {
			public void run() {
				if (peer.privateChatEvent != null) {
					peer.privateChatEvent.OnAnyChatPrivateExitMessage(me, 0);
				}
			}
		});
		return 0;
	}

	/** Opens/closes this user's camera (-1 or own id) or the view of another user's video. */
	public int UserCameraControl(int dwUserId, int bOpen) {
		if (dwUserId == -1 || dwUserId == userId) {
			cameraOpen = bOpen != 0;
		} else if (bOpen != 0) {
			remoteCameras.add(dwUserId);
		} else {
			remoteCameras.remove(dwUserId);
		}
		return 0;
	}

	/** Opens/closes this user's microphone (-1 or own id) or the sound of another user. */
	public int UserSpeakControl(int dwUserId, int bOpen) {
		if (dwUserId == -1 || dwUserId == userId) {
			speakOpen = bOpen != 0;
		} else if (bOpen != 0) {
			remoteSpeakers.add(dwUserId);
		} else {
			remoteSpeakers.remove(dwUserId);
		}
		return 0;
	}

	/** Device 0 = microphone, 1 = speaker; 100 until set. */
	public int AudioGetVolume(int device) {
		Integer volume = volumes.get(device);
		return volume == null ? 100 : volume;
	}

	public int AudioSetVolume(int device, int dwVolume) {
		volumes.put(device, dwVolume);
		return 0;
	}

	/** The device's cameras, named "Camera <n> Front" or "Camera <n> Back". */
	public String[] EnumVideoCapture() {
		int n = Camera.getNumberOfCameras();
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			names[i] = "Camera " + i + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " Front" : " Back");
		}
		return names;
	}

	public int SelectVideoCapture(String captureName) {
		videoCapture = captureName;
		return 0;
	}

	/** 0 = no such user, 1 = camera closed, 2 = camera open. */
	public int GetCameraState(int dwUserId) {
		AnyChatCoreSDK session = sessionOf(dwUserId);
		if (session == null) {
			return 0;
		}
		return session.cameraOpen ? 2 : 1;
	}

	/** Width of a user's video while the camera is open (option 38, else 320); 0 otherwise. */
	public int GetUserVideoWidth(int dwUserId) {
		if (GetCameraState(dwUserId) != 2) {
			return 0;
		}
		int width = GetSDKOptionInt(OPTION_VIDEO_WIDTH);
		return width > 0 ? width : 320;
	}

	/** Height of a user's video while the camera is open (option 39, else 240); 0 otherwise. */
	public int GetUserVideoHeight(int dwUserId) {
		if (GetCameraState(dwUserId) != 2) {
			return 0;
		}
		int height = GetSDKOptionInt(OPTION_VIDEO_HEIGHT);
		return height > 0 ? height : 240;
	}

	public int SetVideoPos(int userid, Surface surface, int lef, int top, int rig, int bot) {
		videoPositions.put(resolve(userid), surface);
		return 0;
	}

	// ---- test-facing ----

	/** This client's user id (0 when not logged in). */
	public int GetUserId() {
		return userId;
	}

	/** This client's room (-1 when in none). */
	public int GetRoomId() {
		return roomId;
	}

	/** Sets a server-side user state that QueryUserStateInt reports (e.g. 5, the user level). */
	public static void SetUserStateInt(int dwUserId, int infoname, int value) {
		synchronized (LOCK) {
			Map<Integer, Integer> states = userStates.get(dwUserId);
			if (states == null) {
				states = new HashMap<Integer, Integer>();
				userStates.put(dwUserId, states);
			}
			states.put(infoname, value);
		}
	}

	/** Forgets all users, rooms, user states and SDK options. */
	public static void ResetServer() {
		synchronized (LOCK) {
			sessions.clear();
			userStates.clear();
			sdkOptions.clear();
		}
	}

	// ---- internals ----

	private void post(Runnable r) {
		handler.post(r);
	}

	private int resolve(int dwUserId) {
		return dwUserId == -1 ? userId : dwUserId;
	}

	private AnyChatCoreSDK sessionOf(int dwUserId) {
		synchronized (LOCK) {
			return sessions.get(resolve(dwUserId));
		}
	}

	/** Call with LOCK held. */
	private List<AnyChatCoreSDK> othersInRoom() {
		List<AnyChatCoreSDK> others = new ArrayList<AnyChatCoreSDK>();
		for (AnyChatCoreSDK session : sessions.values()) {
			if (session != this && session.roomId == roomId) {
				others.add(session);
			}
		}
		return others;
	}
}
