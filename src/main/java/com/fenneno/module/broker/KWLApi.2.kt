package com.fenneno.module.broker

import com.google.gson.Gson

val KEY = "YOUR_KWL_SIGN_KEY"
val CHANNEL = 88
val VERSION = "1.0"
val GSON = Gson()
val URL_HTTP_KWL = "http://203.0.113.37:8081"
val URL_OPEN_KWL = "http://203.0.113.37:9911/openAcct/app/index.html#/comInfo?channel=$CHANNEL&model=sdk&company=%d&company_name=%s"
