package com.lantara.xizhi_homework.data.dto;

/**
 * A question of a homework as the homework service gives it; the homework screens that read it are
 * not in the build yet, and its fields come with them.
 */
public class QuestionDto {
}
