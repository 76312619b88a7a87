/*
 * Handles the company-list response. It maps the content JSON to CompanyModel objects, decides
 * from them whether the user counts as authenticated, stores the inverse in the global
 * IS_MODIFY_NAME preference, and then posts an AllCompanyEvent on the default EventBus. The other
 * hooks pass straight to DefaultSceneInterceptor, and onError prints the HTTP message first.
 */
package cn.evsario.wifi.my.interceptor;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.network.interceptor.DefaultSceneInterceptor;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.my.model.AllCompanyEvent;
import cn.evsario.wifi.my.model.CompanyModel;

import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProcessAllCompanyInterceptor extends DefaultSceneInterceptor {

	private static final String TAG = ProcessAllCompanyInterceptor.class.getSimpleName();
	
	private EventBus eventBus;

	public ProcessAllCompanyInterceptor() {
		super();
	}

	@Override
	public boolean beforeRequest(Map<String, Object> context, SceneConfig.WePiDataHeader requestHeader,
			SceneConfig.WePiRequestBody requestBody, Map<String, Object> params) {
		return super.beforeRequest(context, requestHeader, requestBody, params);
	}

	@Override
	public boolean onResponsedWePiMessage(Map<String, Object> context, SceneConfig.WePiDataHeader dataHeader,
			SceneConfig.WePiResponseBody dataBody) {
		// Success only when resultcode is exactly "0"; a null resultcode counts as failure.
		boolean isSuceessful = "0".equals(dataBody.resultcode);
		eventBus = EventBus.getDefault();
		// An empty or null content (a failed request) gives a null array: no companies.
		CompanyModel[] models = initGson().fromJson(dataBody.content, CompanyModel[].class);
		// Arrays.asList gives a fixed-size list backed by the array, so subscribers cannot add to
		// it or remove from it.
		List<CompanyModel> companyModels = models == null ? new ArrayList<CompanyModel>() : Arrays.asList(models);
		boolean isAuthenticate = false;
		// Any company with status "3" sets the flag, but the listed companyId forces false and
		// ends the loop. So [status 3] gives true, while [status 3, listed id] and [listed id,
		// status 3] both give false.
		for (CompanyModel company : companyModels) {
			if ("3".equalsIgnoreCase(company.companyStatus)) {
				isAuthenticate = true;
			}
			if ("471d5756cb064ded89ae32ca9ad71206".equalsIgnoreCase(company.companyId)) {
				isAuthenticate = false;
				break;
			}
		}
		
		// Written on failure as well as success, and before the event is posted, so subscribers
		// read the updated preference.
		WePiPrefs.getGlobalInstance().setBoolean(SPConfig.IS_MODIFY_NAME, !isAuthenticate);

		if (isSuceessful) {
			// Only the message text differs between the two branches; the flag and the list are
			// passed as computed.
			eventBus.post(new AllCompanyEvent(isSuceessful, isAuthenticate, "成功", companyModels));
		} else {
			eventBus.post(new AllCompanyEvent(isSuceessful, isAuthenticate, "失败!", companyModels));
		}
		return true;
	}

	@Override
	public boolean onError(Map<String, Object> context, Response response) {
		System.out.println(response.message());
		return super.onError(context, response);
	}
}
