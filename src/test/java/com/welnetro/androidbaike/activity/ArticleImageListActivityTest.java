/*
 * Opens the article-picture screen with an article id and the tapped picture's URL and checks what
 * it shows and does: the gallery and large picture, the ordering of late downloads, the like,
 * share and save buttons, and closing when there is nothing to show. Each test starts logged out.
 * The late-download test routes one URL through a local socket that holds its reply until
 * released, so two downloads finish in a chosen order.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An article's pictures: the list, the big picture, like / share / save (stubs/article.py). */
@RunWith(RobolectricTestRunner.class)
public class ArticleImageListActivityTest {
	/**
	 * The tapped picture for article 101; once loaded it sits at gallery position 1 of three.
	 */
	private static final String PIC = "http://att.welnetro.com/img/article_101_2_b.png";

	@Before
	public void loggedOut() {
		// Clears the stored user id before every test, so the login redirect in likeShareAndSave
		// is reached.
		CommonTool.removeGlobal("User", "userId", RuntimeEnvironment.getApplication());
	}

	private static ArticleImageListActivity open(int articleId, String picUrl) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleImageListActivity.class)
				.putExtra("article_id", articleId).putExtra("cur_pic_url", picUrl);
		return Robolectric.buildActivity(ArticleImageListActivity.class, i).setup().get();
	}

	private static void awaitToast(String text) throws InterruptedException {
		SiteArticleViewActivityTest.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * True when the given switcher child holds a bitmap 320 px wide, the width the tests expect of
	 * a loaded large picture.
	 */
	private static boolean big(ImageSwitcher s, int child) {
		Drawable d = ((ImageView) s.getChildAt(child)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
	}

	/** The gallery holds the article's pictures, the tapped one selected and shown large. */
	@Test
	public void showsTheArticlePicturesAtTheTappedOne() throws Exception {
		ArticleImageListActivity a = open(101, PIC);
		Gallery g = (Gallery) a.findViewById(R.id.gallery_art_image_list);
		ImageSwitcher s = (ImageSwitcher) a.findViewById(R.id.switcher_art_image);
		// The switcher swaps between two children, so either one may hold the large picture.
		SiteArticleViewActivityTest.await(() -> g.getAdapter() != null && g.getSelectedItemPosition() == 1 && (big(s, 0) || big(s, 1)));
		assertEquals(3, g.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.layoutLoading).getVisibility());
	}

	/** Thumbnails selected one after another: the big picture of the one selected before, arriving last, does not
	 *  replace the selected one's. */
	@Test
	public void lateBigPictureOfAnEarlierThumbnailIsNotShown() throws Exception {
		String tapped = "http://att.welnetro.com/img/article_103_2_b.png";
		// Port 0 takes any free port; the socket is bound to localhost with a backlog of one.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the tapped big picture comes through a proxy that holds it
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(tapped.equals(uri.toString())
						? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Serves the held request: reads header lines up to the blank one, signals asked, waits
		// for release, then answers with the PNG from the data directory. Once the socket is
		// closed, accept throws, the catch swallows it and the loop ends.
		Thread held = new Thread(() -> {
			while (!proxy.isClosed()) {
				try (Socket c = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
					while (!in.readLine().isEmpty()) {
					}
					asked.countDown();
					release.await();
					byte[] png = Files.readAllBytes(Paths.get("stubs/data/img/article_103_2_b.png"));
					c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
							+ "\r\n\r\n").getBytes());
					c.getOutputStream().write(png);
				} catch (Exception e) {
					// the proxy is closed
				}
			}
		});
		held.start();
		try {
			ArticleImageListActivity a = open(103, tapped);
			Gallery g = (Gallery) a.findViewById(R.id.gallery_art_image_list);
			ImageSwitcher s = (ImageSwitcher) a.findViewById(R.id.switcher_art_image);
			SiteArticleViewActivityTest.await(() -> asked.getCount() == 0); // the tapped picture is asked for
			g.setSelection(0); // then the first thumbnail, whose picture comes at once
			// Pixel (0, 0) tells the two pictures apart, so shows can check which bitmap the
			// switcher holds.
			int first = BitmapFactory.decodeFile("stubs/data/img/article_103_1_b.png").getPixel(0, 0);
			int second = BitmapFactory.decodeFile("stubs/data/img/article_103_2_b.png").getPixel(0, 0);
			SiteArticleViewActivityTest.await(() -> shows(s, first));
			// Only now does the held picture arrive, after the first thumbnail's picture is
			// already showing.
			release.countDown();
			// The late picture is written to this cache file, so its existence marks the download
			// as done; the sleep and idle then let any main-thread work it posted run before the
			// checks.
			File cached = FileTool.getCacheFilePathName(tapped, 1, a, 1, null);
			SiteArticleViewActivityTest.await(cached::exists);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(shows(s, second));
			assertTrue(shows(s, first));
		} finally {
			// Restores direct connections and closes the socket in every case, so other tests are
			// not routed here and the serving thread stops.
			ProxySelector.setDefault(direct);
			proxy.close();
		}
	}

	/**
	 * Looks at every child of the switcher, as either may be the one on screen.
	 */
	private static boolean shows(ImageSwitcher s, int color) {
		for (int i = 0; i < s.getChildCount(); i++) {
			Drawable d = ((ImageView) s.getChildAt(i)).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == color) return true;
		}
		return false;
	}

	/** Like, share and save each need login; logged in they post to the site (the second like is refused with
	 *  the site's message) and the save writes the picture (not without a storage card). */
	@Test
	public void likeShareAndSave() throws Exception {
		ArticleImageListActivity a = open(101, PIC);
		Gallery g = (Gallery) a.findViewById(R.id.gallery_art_image_list);
		SiteArticleViewActivityTest.await(() -> g.getAdapter() != null);
		// Logged out, each of the three buttons starts the login screen; getNextStartedActivity
		// takes the intent off the queue, so each round sees its own.
		for (int id : new int[] { R.id.btnFav, R.id.btnShare, R.id.btnDownload }) {
			a.findViewById(id).performClick();
			assertEquals(LoginWithThirdParty.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// Sets a stored user id; from here the buttons post instead of opening login.
		CommonTool.setGlobal("User", "userId", "2002", a);
		a.findViewById(R.id.btnFav).performClick();
		awaitToast("喜欢图片成功");
		a.findViewById(R.id.btnFav).performClick();
		awaitToast("你已经喜欢过这张图片了");
		a.findViewById(R.id.btnShare).performClick();
		awaitToast("分享图片成功");
		// With storage removed the save fails with its toast; mounted again, it succeeds and
		// reports the saved path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.btnDownload).performClick();
		awaitToast("图片保存失败,SD卡没有装载:(");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btnDownload).performClick();
		SiteArticleViewActivityTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片成功保存到: "));
		// The saved file's path is the toast text after its fixed prefix.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片成功保存到: ".length()));
		assertTrue(saved.length() > 0);
		assertTrue(saved.getName().endsWith(".png"));
	}

	/** An article without pictures, or an unknown one: the reason as a toast, then the screen closes. */
	@Test
	public void noPicturesOrUnknownArticleCloses() throws Exception {
		ArticleImageListActivity a = open(102, "http://att.welnetro.com/img/x.png");
		SiteArticleViewActivityTest.await(a::isFinishing);
		assertEquals("文章图片列表数据为空", ShadowToast.getTextOfLatestToast());
		ArticleImageListActivity b = open(999, "http://att.welnetro.com/img/x.png");
		SiteArticleViewActivityTest.await(b::isFinishing);
		assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
	}
}
