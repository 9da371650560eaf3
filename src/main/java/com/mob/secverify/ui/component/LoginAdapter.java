package com.mob.secverify.ui.component;

public class LoginAdapter {
}
