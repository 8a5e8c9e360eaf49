/*
 * Stand-in for the app's own backend, which can't be had; for development and tests.
 * Ordering, billing and carrier colour-ring commands. Nothing can be bought or opened here:
 * status queries answer "not open", orders answer with a refusal dialog or a refusal resCode.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Refusals {

    private static final String NOT_OPEN = "暂未开通该业务";

    private Refusals() {
    }

    static void register(StandInServer s) {
        // The caller's colour-ring state: nothing is open, nothing is set.
        s.on("cr_list", c -> c.put("isOpen", 0).put("playmode", 0)
                .put("ringBoxList", new JsonArray()).put("colorRingList", new JsonArray()));
        s.on("cr_diy_is_open", c -> c.put("crOpen", 0).put("crDiyOpen", 0).put("canCancelOrder", 0));
        s.on("cr_purchase_batch", c -> c.put("ringList", new JsonArray())
                .put("networkFlag", 0).put("crExists", 0).put("crOpen", 0));
        s.on("get_mobile_default_cr", c -> c.put("result", new JsonArray())); // no carrier data for anyone's phone
        // A product's offer, by productType; nobody has subscribed to it.
        s.on("subscribe_product_info", c -> {
            for (JsonElement e : Store.array(c.store.data, "products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                if (p.get("type").getAsInt() == c.integer("productType")) {
                    p.addProperty("pictrue", c.store.url("/files/img/product" + Store.text(p, "id") + ".png"));
                    p.addProperty("isSubscribe", 0);
                    c.put("result", p);
                    return;
                }
            }
            throw new Call.Fail("1", NOT_OPEN);
        });

        // Orders answered with a dialog whose only button ends the flow as failed.
        for (String m : new String[] {"cr_purchase_local", "cr_present_local", "get_bit_rate_list", "subscribe_product",
                "cr_diy_sms_subscrible"}) {
            s.on(m, c -> c.put("result", refusal()));
        }
        // Everything else that orders, pays, opens or changes a carrier service is refused.
        for (String m : new String[] {"subscribe_product_feedback", "cr_purchase_batch_ok",
                "cr_purchase_verifycode", "cr_purchase_chinamobile_feedback", "cr_commend", "cr_get_un_auth", "cr_open",
                "cr_open_ok", "cr_purchase", "cr_purchase_ok", "cr_present", "cr_present_ok", "cr_set_default", "cr_delete",
                "cr_set_playmode", "cr_logff", "cr_modify_password", "cr_diy_cancel_order", "cr_diy_config",
                "cr_diy_custom_config", "cr_diy_upload_and_config"}) {
            s.on(m, c -> {
                throw new Call.Fail("1", NOT_OPEN);
            });
        }
    }

    private static JsonObject refusal() {
        JsonArray buttons = new JsonArray();
        buttons.add(Store.obj("text", "知道了", "url", "msg:{\"type\":\"finish\",\"return\":-1}",
                "isDefault", true, "useable", true));
        return Store.obj("title", "提示", "message", NOT_OPEN + "，无法订购。", "type", 0, "displayPlayer", 0, "buttons", buttons);
    }
}
