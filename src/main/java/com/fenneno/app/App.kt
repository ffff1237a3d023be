/*
 * Application class whose startup is run by Tinker's loader and the named delegate.
 */
package com.fenneno.app

import com.tencent.tinker.loader.app.TinkerApplication

public class App : TinkerApplication(7, "com.fenneno.app.AppLike", "com.tencent.tinker.loader.TinkerLoader", false) {}
