/*
 * Calls Request's private static parsers through reflection on hand-written advisor HTML. It
 * checks make names with their postback ids and big pictures, and the product cells of a result
 * table. For each of the four steps it checks the post built from the previous page's fields plus
 * that step's choice. Data carries the stage, target and picture lists these calls share.
 */
package ua.valtevex.liquimolyapp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.valtevex.resultPageData.ResultPage;
import ua.valtevex.resultPageData.TableProduct;

/** The advisor page rules the selection rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * The form's id prefix is the text before the first '$' of the category field name, and
     * StubServer derives its ids the same way.
     */
    private static final String PREFIX = Request.CATEGORY_ID.substring(0, Request.CATEGORY_ID.indexOf('$'));
    /**
     * The site root: BASE_URL up to and including its last '/'.
     */
    private static final String SITE = Request.BASE_URL.substring(0, Request.BASE_URL.lastIndexOf('/') + 1);

    /**
     * Calls the first declared method with this name, whatever its parameters, and with no
     * instance, so the target must be static and not overloaded.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : Request.class.getDeclaredMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        throw new NoSuchMethodException(name);
    }

    private static InputStream page(String html) {
        return new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void makesGetTheBigPicturesAndPostBackTheirLinks() throws Exception {
        // The make with no link id is dropped, link ids turn '_' into '$' for the postback, and
        // x_small.png maps to x.png in the "makes big" folder.
        Map<?, ?> makes = (Map<?, ?>) call("parseMarks", page("<div id=" + PREFIX
                + "_TypeChoise_paneMake_cnt_pnlMakeColumn1>"
                + "<div class=makeItem style='background-image:url(makes/x_small.png)'><a id=a_lnk_1>X</a></div>"
                + "<div class=makeItem><a>без ссылки</a></div>"
                + "<div class=makeItem><a id=a_lnk_2>Y</a></div></div>"));
        assertEquals("{X=a$lnk$1, Y=a$lnk$2}", makes.toString());
        assertEquals(Arrays.asList(SITE + "makes%20big/x.png", SITE), Data.getImagesStr().get(1));
    }

    @Test
    public void productCellsWithoutALinkAreSkipped() throws Exception {
        ResultPage page = (ResultPage) call("parseResult", page("<div id=Panel1>"
                + "<span class=AdviceComponentTitleText>Двигатель</span><table id=Comp1>"
                + "<tr><td class=AdviceTitle>Объём</td><td class=AdviceValue>4 л</td></tr>"
                + "<tr><td class=AdviceTitleProduct>П</td><td class=AdviceValueProduct><img data-bigimg=img/5.png>"
                + "<a href=http://distributor.example/5>Масло</a></td></tr>"
                + "<tr><td class=AdviceTitleProduct>П</td><td class=AdviceValueProduct><img data-bigimg=img/6.png>"
                + "Нет</td></tr>"
                + "<tr><td class=AdviceTitleProduct>П</td><td class=AdviceValueProduct>"
                + "<a href=http://distributor.example/7>Смазка</a></td></tr></table></div>"));
        assertEquals(Arrays.asList("Двигатель"), page.getNames());
        assertEquals(1, (int) page.getSize());
        // Three values: the volume row and the two linked products, because the cell with a
        // picture but no link is skipped.
        assertEquals(3, page.getTable(0).getValues().size());
        assertEquals("4 л", page.getTable(0).getValues().get(0));
        TableProduct product = (TableProduct) page.getTable(0).getValues().get(1);
        assertEquals(Arrays.asList("Масло", "5", SITE + "img/5.png"),
                Arrays.asList(product.getName(), product.getLink(), product.getSrc()));
        product = (TableProduct) page.getTable(0).getValues().get(2); // no picture: none is loaded
        assertEquals(Arrays.asList("Смазка", "7", null),
                Arrays.asList(product.getName(), product.getLink(), product.getSrc()));
    }

    @Test
    public void eachStepPostsThePageFieldsAndItsChoice() throws Exception {
        // What each stage adds after the view state: stage 1 the category field plus a click at
        // 10,10 on the image input named by the target, stage 2 the target as event target, stage
        // 3 the decoded SELECT_TYPE field, stage 4 the type list.
        String[] choice = {Request.CATEGORY_ID + "=, t.x=10, t.y=10", Request.EVENTTARGET + "=t",
                URLDecoder.decode(Request.SELECT_TYPE, "UTF-8") + "=t", PREFIX + "$TypeChoise$paneType$cnt$lstTypes=t"};
        for (int stage = 1; stage <= 4; stage++) {
            Data.setStage(stage - 1);
            // Parsing at the previous stage keeps only inputs that carry a value, so "nothing" is
            // left out and the view state field comes first in the post.
            call("parsePost", Jsoup.parse("<input name=" + Request.VIEWSTATE + " value=v><input name=nothing>"));
            Data.setStage(stage);
            Data.setTarget("t");
            assertEquals("[" + Request.VIEWSTATE + "=v, " + choice[stage - 1] + "]", call("makePost").toString());
        }
    }
}
