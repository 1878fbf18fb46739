package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** A quiz module of the root manifest; its categories come from the file at categoryQuiz. */
class ModuleQuizCategory(
    var bgImage: String? = null,
    var categoryTitle: CategoryTitle? = null,
    var categoryQuiz: String? = null,
    var quizCategories: ArrayList<QuizCategory>? = null,
    var rootPath: String? = null
) : Serializable

class CategoryTitle(var name: String? = null, var style: TitleStyle? = null) : Serializable

class TitleStyle(var color: String? = null, var size: Float? = null, var font: String? = null) : Serializable

class QuizCategory(var name: String? = null, var image: String? = null, var lockedGroupId: Int? = null) : Serializable
