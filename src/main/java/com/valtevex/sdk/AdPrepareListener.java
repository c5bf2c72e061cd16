package com.valtevex.sdk;

import com.valtevex.sdk.bean.AdResoucesBean;
import com.valtevex.sdk.bean.Adsense;

import java.util.List;

/** Result of a prepare task: Constant.PREPARE_SUCCESS or Constant.PREPARE_FAIL. */
public interface AdPrepareListener {
    void onPrepareOver(int code, Adsense adsense);

    void onIconPrepareOver(int code, Adsense adsense, List<AdResoucesBean> beans);
}
