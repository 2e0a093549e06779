@file:JvmName("AppViewModelProviderKt")

package com.alsarix.client.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.alsarix.client.XrayApplication

// 从创建上下文取出Application
internal fun CreationExtras.app(): XrayApplication = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as XrayApplication)
