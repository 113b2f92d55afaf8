package com.dalvovex.networkapi.event

//需要登录
class NeedLoginEvent {
}
