package com.dalvovex.networkapi.event

//退出登录
class LoginOutEvent {
}
