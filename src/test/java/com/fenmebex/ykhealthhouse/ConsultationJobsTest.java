/*
 * Drives the consultation screens end to end under Robolectric against the replacement server:
 * asking a doctor with a photo, a voice clip or a fee, the reply thread, rating, and the free
 * video queue and call. Helpers imported from DoctorJobsTest open screens and wait for rows. This
 * file's own static helpers (choosePhoto, record, ask, openThread and the thread item accessors)
 * chain in that order: ask, then openThread, then item and items. Each test logs in first, then
 * checks both the views and the server's tables. devices fakes the microphone, location and video
 * server before each test, and clearDevices undoes the location and video-server setup.
 */
package com.fenmebex.ykhealthhouse;

import static com.fenmebex.ykhealthhouse.DoctorJobsTest.openStudio;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.row;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.rows;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.serviceEntry;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.tap;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.text;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.waitForRows;
import static com.fenmebex.ykhealthhouse.DoctorJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.fenmebex.ykhealthhouse.activity.AskingDetailActivity;
import com.fenmebex.ykhealthhouse.activity.FreeVideoChatActivity;
import com.fenmebex.ykhealthhouse.activity.FreeVideoQueueActivity;
import com.fenmebex.ykhealthhouse.activity.MyPayActivity;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.messagepush.PushChatUtils;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import stubs.server.ReplacementServer;

/** Consultations and free video consultations (J31-J34). */
public class ConsultationJobsTest extends AppTestBase {

	@Before
	public void devices() {
		DoctorJobsTest.playMedia();
		// the microphone hears a tone, in real time: 1024 samples at 8 kHz take 128 ms
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Fills each read with a 440 Hz sine at 8000 samples a second, with sample i =
			// 8000·sin(2π·440·i/8000); the amplitude 8000 fits a short. The phase restarts at i =
			// 0 on every read.
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
				}
				try {
					Thread.sleep(size * 1000L / 8000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can still see it was
					// interrupted.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// These two properties are the location the app reports; j31 expects them joined as
		// "30.67,104.06" in the consultation's ipAddr.
		System.setProperty("baidu.location.lat", "30.67");
		System.setProperty("baidu.location.lng", "104.06");
		// Called here and again in clearDevices, so each test starts and ends with a reset.
		AnyChatCoreSDK.ResetServer();
	}

	@After
	public void clearDevices() {
		System.clearProperty("baidu.location.lat");
		System.clearProperty("baidu.location.lng");
		AnyChatCoreSDK.ResetServer();
	}

	/** Decodes an 8 kHz mono MP3 (jump3r, the encoder's own library) and counts the sign changes per second. */
	static double zeroCrossingsPerSecond(byte[] mp3) throws Exception {
		// The decoder works on files, so the clip goes to a temp file and the WAV is written
		// beside it.
		File in = File.createTempFile("clip", ".mp3");
		File out = new File(in.getPath() + ".wav");
		java.nio.file.Files.write(in.toPath(), mp3);
		new de.sciss.jump3r.Main().run(new String[] { "--quiet", "--decode", in.getPath(), out.getPath() });
		byte[] wav = java.nio.file.Files.readAllBytes(out.toPath());
		// Skips the 44-byte WAV header and counts 16-bit samples; the rest of the method treats
		// them as mono at 8 kHz.
		int samples = (wav.length - 44) / 2;
		int crossings = 0;
		boolean positive = true;
		for (int i = 0; i < samples; i++) {
			// Builds the little-endian sample: the low byte is masked to 0..255 and the high byte
			// is shifted with its sign, then cast to short. Since positive starts true, a first
			// negative sample counts as one crossing.
			boolean now = (short) ((wav[44 + 2 * i] & 0xFF) | (wav[45 + 2 * i] << 8)) >= 0;
			if (now != positive) {
				crossings++;
			}
			positive = now;
		}
		// Divides by the clip's length in seconds. For example, 3.5 s gives 28000 samples, and a
		// 440 Hz tone crosses zero twice a cycle, so about 3080 crossings / 3.5 s.
		return crossings / (samples / 8000.0);
	}

	/** Picks a picture (a JPEG the test writes) in the gallery the app opened from its picture menu. */
	static void choosePhoto(Activity a, String name) throws Exception {
		// menu2 of the picture menu is the gallery choice; the test then stands in for the gallery
		// by returning a file it wrote itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu2).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 64×48 image with one set pixel, written as a real JPEG so the upload check in j31
		// finds JPEG bytes.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0xFF3300);
		File file = new File(a.getCacheDir(), name);
		ImageIO.write(image, "jpg", file);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Holds the record button of the recorder (a long press) while speaking for 3.5 s, and waits for the MP3. */
	static void record(final View recorder) throws Exception {
		View button = recorder.findViewById(R.id.record);
		long down = SystemClock.uptimeMillis();
		// Presses at (10,10) and keeps the down time so the later up event belongs to the same
		// gesture.
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advances the main looper's clock past the long-press timeout so the press counts as a
		// long press and recording starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// A real-time sleep, because the fake microphone delivers samples in real time; this gives
		// about 3.5 s of tone.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// The play button showing is the sign that the MP3 has been written.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recorder.findViewById(R.id.play).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Asks the doctor (from the studio page's 发起咨询) and waits for the question in the list. */
	static Activity ask(String doctor, String question) throws Exception {
		Activity consult = tap(openStudio(doctor), R.id.ll_menu_consult);
		((EditText) consult.findViewById(R.id.tv_content)).setText(question);
		consult.findViewById(R.id.btn_quick_search).performClick();
		// The new question showing as one row in the list means the server accepted it.
		waitForRows(consult, R.id.consulation_list, 1);
		return consult;
	}

	/** Opens the first consultation of the list. */
	static Activity openThread(Activity consult) throws Exception {
		// Clicks position 1 for the first consultation; the doc comment on ask and joinQueue's
		// row-0/position-1 pair show that one item sits before the first row in this list.
		shadowOf((ListView) consult.findViewById(R.id.consulation_list)).performItemClick(1);
		Activity detail = follow(consult);
		// The thread has loaded once its list has an adapter.
		waitFor(threadLoaded(detail));
		return detail;
	}

	static Callable<Boolean> threadLoaded(final Activity detail) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) detail.findViewById(R.id.lv_asking_reback)).getAdapter() != null;
			}
		};
	}

	/** The thread's items: the question, then the replies (or the "no reply yet" line). */
	static int items(Activity detail) {
		return ((ListView) detail.findViewById(R.id.lv_asking_reback)).getAdapter().getCount();
	}

	static View item(Activity detail, int position) {
		ListView list = (ListView) detail.findViewById(R.id.lv_asking_reback);
		// Builds a fresh item view from the adapter instead of an on-screen child, so it works
		// whether or not the row has been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void waitForItems(final Activity detail, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks the adapter first, because items would throw before the thread has
				// loaded.
				return ((ListView) detail.findViewById(R.id.lv_asking_reback)).getAdapter() != null && items(detail) == count;
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Test
	public void j31AskTheFollowedDoctorWithAPhotoAndAVoiceClip() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity studio = openStudio("王建国");
		// Follows the doctor first, because the picker below lists the followed doctors.
		studio.findViewById(R.id.tv_guanzhu).performClick();
		waitForText(studio, R.id.tv_guanzhu, "已关注");

		Activity consult = serviceEntry(3);
		waitForText(consult, R.id.studio_name, "王建国工作室");
		// 指定医生: the followed doctors to pick from
		consult.findViewById(R.id.btn_zhiding).performClick();
		final View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) picker.findViewById(R.id.lv_admin_list);
				// The picker list has header or footer views, so the doctors are counted in the
				// wrapped adapter; exactly one doctor is followed.
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1;
			}
		});
		ListView doctors = (ListView) picker.findViewById(R.id.lv_admin_list);
		View pick = ((HeaderViewListAdapter) doctors.getAdapter()).getWrappedAdapter().getView(0, null, doctors);
		assertEquals("剩余3次免费咨询", text(pick, R.id.tv_icon));
		pick.performClick();
		// Choosing a doctor closes the popup.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		((EditText) consult.findViewById(R.id.tv_content)).setText("最近早上血压偏高，要调整用药吗？");
		((EditText) consult.findViewById(R.id.tv_get_help)).setText("用药指导");
		GridView grid = (GridView) consult.findViewById(R.id.gv_images);
		// Item 0 is the add tile; after one photo the grid holds the photo and the tile, hence 2.
		shadowOf(grid).performItemClick(0);
		choosePhoto(consult, "bp.jpg");
		assertEquals(2, grid.getAdapter().getCount());
		record(consult.findViewById(R.id.recorder));

		consult.findViewById(R.id.btn_quick_search).performClick();
		waitForRows(consult, R.id.consulation_list, 1);
		View first = row(consult, R.id.consulation_list, 0);
		assertEquals("“最近早上血压偏高，要调整用药吗？”", text(first, R.id.tv_asking_content));
		assertEquals("咨询对象：王建国", text(first, R.id.tv_ask_by));
		// The audio mark shows because a voice clip was attached.
		assertEquals(View.VISIBLE, first.findViewById(R.id.is_audio).getVisibility());

		// The server's stored copy of the question, checked field by field against what was
		// entered.
		Map<String, Object> asked = ReplacementServer.table("consultations").get(0);
		assertEquals("401", asked.get("studioId"));
		assertEquals("用药指导", asked.get("getHelp"));
		assertEquals("30.67,104.06", asked.get("ipAddr"));
		assertEquals(1, ((List<String>) asked.get("pics")).size());
		assertEquals(1, ((List<String>) asked.get("audios")).size());
		for (Map<String, Object> upload : ReplacementServer.table("uploads")) {
			byte[] data = (byte[]) upload.get("data");
			if (upload.get("name").toString().endsWith(".mp3")) {
				// An MP3 longer than 1000 bytes that starts with a frame sync byte 0xFF or an ID3
				// tag 'I'.
				assertTrue(data.length > 1000 && ((data[0] & 0xFF) == 0xFF || data[0] == 'I'));
				// the clip carries the microphone's 440 Hz tone: about 880 zero crossings a second, not noise
				double crossings = zeroCrossingsPerSecond(data);
				assertTrue("zero crossings/s " + crossings, crossings > 700 && crossings < 1100);
			} else {
				// Every other upload must start with the JPEG start-of-image marker 0xFF 0xD8.
				assertTrue((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8);
			}
		}
	}

	@Test
	public void j31AQuestionWithAFeeOpensThePaymentUnpaid() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity studio = openStudio("张明");
		// This doctor charges a fee, so sending the question asks for payment first.
		waitForText(studio, R.id.tv_atmfree, "咨询需支付10元");
		final Activity consult = tap(studio, R.id.ll_menu_consult);
		((EditText) consult.findViewById(R.id.tv_content)).setText("经常头痛，需要做什么检查？");
		consult.findViewById(R.id.btn_quick_search).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog fee = ShadowDialog.getLatestDialog();
		assertEquals("本次咨询需要支付10元，确定要继续咨询？", text(fee.findViewById(android.R.id.content), R.id.message));
		// Confirming the fee starts MyPayActivity with the order number and price as extras.
		fee.findViewById(R.id.button1).performClick();
		Intent pay = shadowOf(consult).getNextStartedActivity();
		assertEquals(MyPayActivity.class.getName(), pay.getComponent().getClassName());
		String orderNo = pay.getStringExtra("orderno");
		assertEquals("10", pay.getStringExtra("price"));
		// An unknown order number is not marked paid.
		assertFalse(ReplacementServer.markOrderPaid("no-such-order"));

		// paid (a test's own call), MyPayActivity returns 0xC002 and the list opens
		assertTrue(ReplacementServer.markOrderPaid(orderNo));
		shadowOf(consult).receiveResult(pay, MyPayActivity.RESULT_PAID, null);
		waitForRows(consult, R.id.consulation_list, 1);
		assertEquals("咨询对象：张明", text(row(consult, R.id.consulation_list, 0), R.id.tv_ask_by));
	}

	@Test
	public void j32TheThreadShowsTheDoctorsReplyAndTakesTextPictureAndVoiceReplies() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity consult = tap(openStudio("陈静"), R.id.ll_menu_consult);
		((EditText) consult.findViewById(R.id.tv_content)).setText("最近胃口不好怎么办？");
		shadowOf((GridView) consult.findViewById(R.id.gv_images)).performItemClick(0);
		choosePhoto(consult, "tongue.jpg");
		consult.findViewById(R.id.btn_quick_search).performClick();
		waitForRows(consult, R.id.consulation_list, 1);
		String id = ReplacementServer.table("consultations").get(0).get("consultationId").toString();
		// Posts the doctor's answer on the server side; true means the consultation was found.
		assertTrue(ReplacementServer.doctorReply(id, "建议清淡饮食，少食多餐。"));

		final Activity detail = openThread(consult);
		assertEquals("最近胃口不好怎么办？", text(item(detail, 0), R.id.issue_desc));
		View doctor = item(detail, 1);
		assertEquals("陈静", text(doctor, R.id.tv_name));
		assertEquals("建议清淡饮食，少食多餐。", text(doctor, R.id.tv_content));
		// the question's picture opens in a pager
		item(detail, 0).findViewById(R.id.issue_img1).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.vp_attach))
				.getAdapter().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) detail.findViewById(R.id.et_asking_continue)).setText("好的，谢谢医生");
		detail.findViewById(R.id.btn_submit).performClick();
		// Each reply sent adds one item to the thread: 3 after the text reply, 4 after the
		// picture, 5 after the voice clip.
		waitForItems(detail, 3);
		assertEquals("好的，谢谢医生", text(item(detail, 2), R.id.tv_content_r));

		detail.findViewById(R.id.btn_img).performClick();
		choosePhoto(detail, "meal.jpg");
		waitForItems(detail, 4);
		assertEquals(View.VISIBLE, item(detail, 3).findViewById(R.id.fl_img_r).getVisibility());

		detail.findViewById(R.id.btn_yuyin).performClick();
		record(detail.findViewById(R.id.recorder));
		detail.findViewById(R.id.btn_submit).performClick();
		waitForItems(detail, 5);
		View voice = item(detail, 4).findViewById(R.id.fl_audio_r);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		TextView clip = (TextView) voice.findViewById(R.id.tv_audio);
		// Playing the clip starts the top compound drawable (index 1) animating.
		assertTrue(((AnimationDrawable) clip.getCompoundDrawables()[1]).isRunning());

		// Tapping the doctor's avatar opens that doctor's studio page with its studioId.
		item(detail, 1).findViewById(R.id.iv_header).performClick();
		Intent studio = shadowOf(detail).getNextStartedActivity();
		assertEquals(StudioViewer.class.getName(), studio.getComponent().getClassName());
		assertEquals("404", studio.getStringExtra("studioId"));
	}

	@Test
	public void j32ACameraPictureIsSentOnceWhenTheCameraAlsoReturnsItsUri() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity consult = ask("陈静", "舌苔发白怎么办？");
		String id = ReplacementServer.table("consultations").get(0).get("consultationId").toString();
		assertTrue(ReplacementServer.doctorReply(id, "请拍一张舌头的照片。"));
		Activity detail = openThread(consult);
		detail.findViewById(R.id.btn_img).performClick();
		// menu1 is the camera choice; the app names the output file in EXTRA_OUTPUT.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu1).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(photo.getPath());
		file.getParentFile().mkdirs();
		// The test writes the picture to the app's chosen path, as a camera would.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// this camera app also hands the picture back in the result
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
		// Three items: the question, the doctor's reply and the picture.
		waitForItems(detail, 3);
		// Two settles give a second send time to show up; the count stays 3 and there is exactly
		// one upload, since the question had no photo.
		settle();
		settle();
		assertEquals(3, items(detail));
		assertEquals(1, ReplacementServer.table("uploads").size());
	}

	@Test
	public void j33FinishAndRateTheConsultation() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		final Activity detail = openThread(ask("陈静", "饭后胃胀怎么办？"));
		// Before rating, this section is shown; after rating, it and the rate button are gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_zxzw).getVisibility());
		detail.findViewById(R.id.tv_evaluate).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		((RatingBar) rate.findViewById(R.id.score)).setRating(5);
		// Five stars shows the matching tip text in the dialog before it is confirmed.
		assertEquals("非常满意", text(rate.findViewById(android.R.id.content), R.id.tv_tip));
		rate.findViewById(R.id.bt_sure).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_tip).contains("感谢您的评价，本次咨询已结束"));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_zxzw).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_evaluate).getVisibility());
		Map<String, Object> done = ReplacementServer.table("consultations").get(0);
		// The server stores both the finish flag and the score as strings.
		assertEquals("1", done.get("personFinish"));
		assertEquals("5", done.get("evalScore"));
	}

	/** Service tab 免费视频 -> the online doctor -> 免费视频: the queue screen. */
	static Activity joinQueue() throws Exception {
		final Activity list = serviceEntry(0);
		// Waits for all ten doctors; the first row is checked, then position 1 opens it.
		waitForRows(list, R.id.listView, 10);
		View wang = row(list, R.id.listView, 0);
		assertEquals("王建国", text(wang, R.id.doctor_name));
		assertEquals("当前排队：", text(wang, R.id.doctor_queue));
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(1);
		Activity doctor = follow(list);
		Activity queue = tap(doctor, R.id.btn_video);
		assertTrue(queue instanceof FreeVideoQueueActivity);
		// The queue screen starts with 0 shown in doctor_number.
		assertEquals("0", text(queue.getWindow().getDecorView(), R.id.doctor_number));
		return queue;
	}

	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Down then up 50 ms later at the same point, well under the long-press timeout, so it
		// reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void j34FreeVideoFromTheListThroughTheQueueToTheCall() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity queue = joinQueue();
		queue.findViewById(R.id.btn_video).performClick();
		settle();
		// Asking for the video marks the queue entry as applied.
		assertEquals("1", ReplacementServer.table("freeVideoQueue").get(0).get("applied"));

		// the doctor's side: in the video room, accepting by push
		AnyChatCoreSDK doctor = new AnyChatCoreSDK();
		doctor.Connect("doctor", 8906);
		doctor.Login("doctor401", "");
		doctor.EnterRoom(1, "");
		settle();
		// Delivers the doctor's acceptance as a push message, carrying the doctor's user id in the
		// video room, which moves the queue screen on to the call.
		PushChatUtils.pushChat(queue, "replayVideoFree",
				"{\"accept\":\"1\",\"studioId\":\"401\",\"expertVideoId\":\"" + doctor.GetUserId() + "\"}");
		settle();
		final Activity chat = follow(queue);
		assertTrue(chat instanceof FreeVideoChatActivity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Map<String, Object>> records = ReplacementServer.table("videoRecords");
				// Waits until the call's video record carries a videoId.
				return !records.isEmpty() && !"".equals(records.get(0).get("videoId"));
			}
		});
		assertEquals(View.GONE, chat.findViewById(R.id.remote_view).getVisibility());
		// Entering the call takes the user off the queue.
		assertTrue(ReplacementServer.table("freeVideoQueue").isEmpty());

		touch(chat.findViewById(R.id.btn_endvideo));
		// Ending needs a confirmation; once confirmed, the activity finishes and the record's
		// state becomes "2".
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.isFinishing();
			}
		});
		assertEquals("2", ReplacementServer.table("videoRecords").get(0).get("state"));
	}

	@Test
	public void aVideoRequestThatCannotBeSentEndsItsWaitAndCanBeSentAgain() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity queue = joinQueue();
		ReplacementServer.stop();
		// Two rounds show that after a failed send the waiting dialog closes and the button can be
		// used again.
		for (int i = 0; i < 2; i++) {
			queue.findViewById(R.id.btn_video).performClick();
			final Dialog waiting = ShadowDialog.getLatestDialog();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !waiting.isShowing();
				}
			});
			assertEquals("请求数据失败，请检查您的网络连接", ShadowToast.getTextOfLatestToast());
			// Clears the toast so the second round proves a new toast was shown.
			ShadowToast.reset();
		}
	}

	@Test
	public void leavingTheQueueTakesTheUserOffTheDoctorsQueue() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity queue = joinQueue();
		assertEquals(1, ReplacementServer.table("freeVideoQueue").size());
		queue.findViewById(R.id.btn_queue).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您正在排队中，确认要结束？", text(confirm.findViewById(android.R.id.content), R.id.dialog_choiceText));
		confirm.findViewById(R.id.dialog_choice_confirm).performClick();
		// Confirming finishes the screen at once; the settle below lets the removal request reach
		// the server.
		assertTrue(queue.isFinishing());
		settle();
		assertTrue(ReplacementServer.table("freeVideoQueue").isEmpty());
	}

	@Test
	public void aQuestionNeedsContentAndTakesAtMostThreePhotos() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity consult = serviceEntry(3);
		settle();
		// Sending with no content shows a toast and sends nothing.
		consult.findViewById(R.id.btn_quick_search).performClick();
		assertEquals("您还没有输入内容", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) consult.findViewById(R.id.gv_images);
		for (int i = 0; i < 3; i++) {
			// Always clicks the last tile, which is the add tile, so each pass adds one photo.
			shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
			choosePhoto(consult, "p" + i + ".jpg");
		}
		shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
		assertEquals("限制三张内", ShadowToast.getTextOfLatestToast());
		// Three photos plus the add tile; the fourth attempt is refused.
		assertEquals(4, grid.getAdapter().getCount());
		settle();
		assertTrue(ReplacementServer.table("consultations").isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aReplyLongerThan200CharactersIsRefused() throws Exception {
		login(DoctorJobsTest.PHONE, DoctorJobsTest.PW);
		Activity detail = openThread(ask("陈静", "晚上睡不好怎么办？"));
		StringBuilder text = new StringBuilder();
		// 201 characters, one past the limit.
		for (int i = 0; i < 201; i++) {
			text.append('字');
		}
		((EditText) detail.findViewById(R.id.et_asking_continue)).setText(text);
		// The limit toast appears as soon as the text is set, before submitting.
		assertEquals("字数限制200字内", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.btn_submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "回复失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The server keeps no reply, and the thread still shows only the question and the "no
		// reply yet" line.
		assertTrue(((List<Object>) ReplacementServer.table("consultations").get(0).get("replies")).isEmpty());
		assertEquals(2, items(detail));
	}
}
