/*
 * Holds five template variables (verification code, name, honorific title, short name and
 * surname), each described by three strings: content, example and icon. Every property is a
 * non-null String with no default, so all fifteen must be supplied on construction.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * As a data class, equals, hashCode, toString and copy cover all fifteen properties.
 */
data class TemplateCodeVarInfo (
           val temVarCodeContent: String,            //验证码内容
           val temVarCodeExample: String,            //验证码举例
           val temVarCodeIcon: String,               //验证码图标
           val temVarNameContent: String,            //姓名内容
           val temVarNameExample: String,            //姓名举例
           val temVarNameIcon: String,               //姓名图标
           val temVarHonorificTitleContent: String,  //抬头内容
           val temVarHonorificTitleExample: String,  //抬头举例
           val temVarHonorificTitleIcon: String,     //抬头图标
           val temVarSortNameContent: String,        //短名称内容
           val temVarSortNameExample: String,        //短名称举例
           val temVarSortNameIcon: String,           //短名称图标
           val temVarSurnameContent: String,         //姓氏内容
           val temVarSurnameExample: String,         //姓氏举例
           val temVarSurnameIcon: String             //姓氏图标
):BaseModel()
