package com.fenmebex.ykhealthhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.activity.ServiceMainActivity;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;

/** Finding doctors, studio pages, favourites and following (J23, J25-J30, J74). */
public class DoctorJobsTest extends AppTestBase {

	static final String PHONE = "13800000031";
	static final String PW = "pw1234";

	/** The rows of a list (without the pull-to-refresh header and footers). */
	static int rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A row of a list as its adapter builds it (the rows set their own click listeners). */
	static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void waitForText(Activity a, int id, String text) throws Exception {
		waitForText(a.getWindow().getDecorView(), id, text);
	}

	static void waitForText(final View parent, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(parent, id).contains(text);
			}
		});
	}

	/** Service tab -> 快速咨询 (Consulation) -> 找医生 (shown while no doctor is followed) -> SeekDoctorsActivity. */
	static Activity openSeekDoctors() throws Exception {
		Activity service = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.gv_service);
		shadowOf(grid).performItemClick(3);
		final Activity consult = follow(service);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return consult.findViewById(R.id.not_gxys).getVisibility() == View.VISIBLE;
			}
		});
		consult.findViewById(R.id.btn_not_gxys).performClick();
		return follow(consult);
	}

	static void search(Activity seek, String keyword) {
		((EditText) seek.findViewById(R.id.et_adminreserach_content)).setText(keyword);
		seek.findViewById(R.id.ib_adminreserach_icon).performClick();
	}

	@Test
	public void j23SearchDoctorsHospitalsAndDepartmentsByKeyword() throws Exception {
		login(PHONE, PW);
		final Activity seek = openSeekDoctors();
		search(seek, "第一人民医院");
		final ViewGroup doctors = (ViewGroup) seek.findViewById(R.id.doctors);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getChildCount() > 1;
			}
		});
		ViewGroup hospitals = (ViewGroup) seek.findViewById(R.id.hospitals);
		ViewGroup keshi = (ViewGroup) seek.findViewById(R.id.keshi);
		// header + at most 5 rows + "more"
		assertEquals(7, doctors.getChildCount());
		assertEquals("查看更多相关医生", ((TextView) doctors.getChildAt(6)).getText().toString());
		assertEquals(3, hospitals.getChildCount());
		assertEquals("市第一人民医院", text(hospitals.getChildAt(1), R.id.tv_hos_name));
		assertEquals(5, keshi.getChildCount());

		// a department -> its doctors
		keshi.getChildAt(2).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(seek, R.id.keshi_doct_list) > 0;
			}
		});
		assertEquals("内分泌科", ((TextView) seek.findViewById(R.id.title)).getText().toString());
		assertEquals(3, rows(seek, R.id.keshi_doct_list));
		seek.findViewById(R.id.ib_common_return).performClick();

		// the hospital -> its doctors -> a doctor's studio
		hospitals.getChildAt(1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(seek, R.id.doct_hosp_list) > 0;
			}
		});
		assertEquals(10, rows(seek, R.id.doct_hosp_list));
		View first = row(seek, R.id.doct_hosp_list, 0);
		assertEquals("王建国", text(first, R.id.tv_doc_name));
		first.performClick();
		Activity studio = follow(seek);
		assertTrue(studio instanceof StudioViewer);
		waitForText(studio, R.id.tv_name, "王建国");
		assertEquals(View.VISIBLE, studio.findViewById(R.id.ll_menu_shouchang).getVisibility());
	}
}
