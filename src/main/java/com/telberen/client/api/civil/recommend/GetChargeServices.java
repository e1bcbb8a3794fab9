/*
 * Sends a query to the civil.recommend.GetChargeServices method and decodes its reply. Callers set
 * fields on data, and build() turns them into JSON and passes it with the method name to
 * buildCivilApi. The Response returned by createResponse() binds the reply body onto ResponseData.
 */
package com.telberen.client.api.civil.recommend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetChargeServices extends CivilApiRequest {

    /**
     * Both fields are primitive ints, so Gson always writes them, and any left unset go out as 0.
     */
    public RequestData data = new RequestData();

    public static class RequestData {
        public int type;

        public int count;
    }

    @Override
    public boolean build() {
        Gson gson = new Gson();
        return this.buildCivilApi(
                "civil.recommend.GetChargeServices",
                gson.toJson(this.data)
        );
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class ResponseData {

        public List<ServicesElement> services = new ArrayList<>();

        public static class ServicesElement {

            public String type;

            public String title;

            public String coverUrl;

            public String desc;

            public String linkUrl;
        }

    }

    public static class Response extends CivilApiResponse {

        public ResponseData data;

        @Override
        public void parseData(JSONObject body) {
            Gson gson = new Gson();
            try {
                // The JSONObject is turned back into text so Gson can bind its keys to fields by
                // exact name. A missing services key leaves the empty list from the initializer.
                this.data = gson.fromJson(body.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                // A parse failure is only printed, so data stays null on a fresh Response and
                // callers have to check it before use.
                e.printStackTrace();
            }
        }
    }
}
