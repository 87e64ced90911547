package com.renvivex.eclass.studentzone.repository.model.task

/**
 * The answer of GET /api/course/v1/task/status/unread/action/all; nothing reads its content.
 */
class UnReadMsgModel
