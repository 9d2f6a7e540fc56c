package com.vallarix.assa.activity.setting;

import com.vallarix.assa.base.BaseAty;

public class SettingEditLoginPwdAty extends BaseAty {
}
