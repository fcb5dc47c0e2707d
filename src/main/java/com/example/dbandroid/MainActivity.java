/*
 * Hosts five tab fragments in one container and switches among them from a RadioGroup, hiding the
 * current fragment and adding or showing the next instead of replacing it. mContent tracks the
 * visible fragment and is the from argument of every switchContent call. The tags array maps tab
 * positions 0 to 4 to fragment tags, which stateCheck uses after a restart to find the fragments
 * the system recreated. On a fresh start only the paper fragment is added; the others are created
 * on their first tap, except the sc tab, which gets a new fragment on every tap.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

public class MainActivity extends Activity {
	private FragmentManager fm;
	private FragmentTransaction fts;
	private PaperContentFragment mPaperContent;
	private MgzContentFragment mMgzContent;
	private BookContentFragment mBookContent;
	private Fragment mContent;
	private ScContentFragment scContentFragment;
	private SetContentFragment setContentFragment;
	private String[] tags;
	private int disTag = 0; // 当前显示的fragment的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 首先取出ID
		RadioGroup myTabRg = (RadioGroup) findViewById(R.id.foot_tab_menu);
		// 绑定监听
		myTabRg.setOnCheckedChangeListener(oc);
		// 初始化tags
		tags = new String[] { "paper", "mgz", "book", "sc", "set" };
		fm = getFragmentManager();
		// This transaction is used only by stateCheck, for the first-start add.
		fts = fm.beginTransaction();
		stateCheck(savedInstanceState);

	}

	public void switchContent(Fragment from, Fragment to, int position) {
		FragmentTransaction transaction = fm.beginTransaction();
		// Choosing the fragment already shown does nothing.
		if (mContent != to) {
			mContent = to;
			if (disTag != position) {
				disTag = position;
			}

			// The first time, a fragment is added under its tag so stateCheck can find it after a
			// restart; later it is only shown.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.id_fragment_center, to, // 隐藏当前的fragment，add下一个到Activity中
						tags[position]).commit();
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	/*
	 * 当我们从Fragment1跳到Fragment2，如果不隐藏Fragment1则会出现重叠现象，如果不恢复被释放的Fragment则会空null错误
	 * 所以我们需要进行一下状态判断并进行恢复Fragment1和Fragment2
	 */
	private void stateCheck(Bundle savedInstanceState) {
		// 这边可以判断savedInstanceState是否为空，来判断是否是因为系统error时出现的重现
		if (savedInstanceState == null) {
			// 由于初始状态 ，没有第二个和第三个，所以不需要判断是否为空
			mPaperContent = new PaperContentFragment();
			// mContent must be set here because the first tab switch hides it.
			mContent = mPaperContent;
			fts.add(R.id.id_fragment_center, mPaperContent, tags[0]);
			fts.commit();
		} else {
			// 根据保存好的tag从FragmentManager中索引各个Fragment，选项卡切换时再用
			mPaperContent = (PaperContentFragment) fm
					.findFragmentByTag(tags[0]);
			mMgzContent = (MgzContentFragment) fm
					.findFragmentByTag(tags[1]);
			mBookContent = (BookContentFragment) fm
					.findFragmentByTag(tags[2]);
			scContentFragment = (ScContentFragment) getFragmentManager()
					.findFragmentByTag(tags[3]);
			setContentFragment = (SetContentFragment) fm
					.findFragmentByTag(tags[4]);
			// After a restart the paper tab is shown and made current whatever tab was visible
			// before; tabs never opened give null lookups, which the loop skips.
			mContent = mPaperContent;
			// 这边也可以进行隐藏其他的Fragment；没打开过的选项卡没有Fragment
			FragmentTransaction transaction = getFragmentManager().beginTransaction().show(mPaperContent);
			for (Fragment f : new Fragment[] { mMgzContent, mBookContent, scContentFragment, setContentFragment }) {
				if (f != null) {
					transaction.hide(f);
				}
			}
			transaction.commit();
		}
	}

	public RadioGroup.OnCheckedChangeListener oc = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tabPaper:
				if (mPaperContent == null) {
					mPaperContent = new PaperContentFragment();
				}
				switchContent(mContent, mPaperContent, 0);
				break;
			case R.id.tabMgz:
				if (mMgzContent == null) {
					mMgzContent = new MgzContentFragment();
				}
				switchContent(mContent, mMgzContent, 1);
				break;
			case R.id.tabBook:
				if (mBookContent == null) {
					mBookContent = new BookContentFragment();
				}
				switchContent(mContent, mBookContent, 2);
				break;
			case R.id.tabSc:
				// 每次都重新创建，并移除上一个
				Fragment old = scContentFragment;
				scContentFragment = new ScContentFragment();
				switchContent(mContent, scContentFragment, 3);
				if (old != null) {
					fm.beginTransaction().remove(old).commit();
				}
				break;
			case R.id.tabSet:
				if (setContentFragment == null) {
					setContentFragment = new SetContentFragment();
				}
				switchContent(mContent, setContentFragment, 4);
				break;
			default:
				break;
			}
		}
	};

}
